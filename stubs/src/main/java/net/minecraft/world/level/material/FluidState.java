// Stand-in for Minecraft's FluidState (host stand-in).
package net.minecraft.world.level.material;

public record FluidState(boolean empty) {
    /** isEmpty */
    public boolean m_76178_() {
        return empty;
    }
}
