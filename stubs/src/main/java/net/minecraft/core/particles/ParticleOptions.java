// Stand-in for Minecraft's ParticleOptions (host stand-in): a particle type by name.
package net.minecraft.core.particles;

public record ParticleOptions(String name) {
}
