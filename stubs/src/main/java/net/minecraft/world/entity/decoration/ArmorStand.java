// Stand-in for Minecraft's ArmorStand (host stand-in).
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
    public ArmorStand(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }
}
