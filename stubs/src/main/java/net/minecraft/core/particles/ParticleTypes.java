// Stand-in for Minecraft's ParticleTypes (host stand-in).
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** SNOWFLAKE */
    public static final ParticleOptions f_175821_ = new ParticleOptions("snowflake");

    private ParticleTypes() {
    }
}
