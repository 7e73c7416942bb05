// Stand-in for Minecraft's Vec3 (host stand-in).
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);
}
