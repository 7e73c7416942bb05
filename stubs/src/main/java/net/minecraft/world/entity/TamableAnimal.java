// Stand-in for Minecraft's TamableAnimal (host stand-in).
package net.minecraft.world.entity;

import java.util.UUID;

public class TamableAnimal extends LivingEntity {
    private boolean tame;

    public TamableAnimal(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }

    /** isTame */
    public boolean m_21824_() {
        return tame;
    }

    public void setTame(boolean tame) {
        this.tame = tame;
    }
}
