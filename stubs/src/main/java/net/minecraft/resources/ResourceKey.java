// Stand-in for Minecraft's ResourceKey (host stand-in): keys are equal when their locations are.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    @Override
    public String toString() {
        return location.toString();
    }
}
