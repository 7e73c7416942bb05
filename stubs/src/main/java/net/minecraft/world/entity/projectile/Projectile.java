// Stand-in for Minecraft's Projectile (host stand-in).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
    public Projectile(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }
}
