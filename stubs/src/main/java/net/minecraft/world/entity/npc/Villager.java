// Stand-in for Minecraft's Villager (host stand-in).
package net.minecraft.world.entity.npc;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class Villager extends LivingEntity {
    public Villager(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }
}
