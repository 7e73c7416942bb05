// Stand-in for Minecraft's Abilities (host stand-in).
package net.minecraft.world.entity.player;

/**
 * Keeps only two flags and two speeds; Minecraft's Abilities has more.
 */
public class Abilities {
    /** mayfly */
    public boolean f_35936_;
    /** flying */
    public boolean f_35935_;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    /** setFlyingSpeed */
    public void m_35943_(float speed) {
        flyingSpeed = speed;
    }

    /** setWalkingSpeed */
    public void m_35948_(float speed) {
        walkingSpeed = speed;
    }

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public float getWalkingSpeed() {
        return walkingSpeed;
    }
}
