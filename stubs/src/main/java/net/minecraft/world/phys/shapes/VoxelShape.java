// Stand-in for Minecraft's VoxelShape (host stand-in): a full block or nothing.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean empty) {
    /** isEmpty */
    public boolean m_83281_() {
        return empty;
    }
}
