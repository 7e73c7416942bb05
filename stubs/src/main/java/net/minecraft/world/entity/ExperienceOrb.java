// Stand-in for Minecraft's ExperienceOrb (host stand-in).
package net.minecraft.world.entity;

import java.util.UUID;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }
}
