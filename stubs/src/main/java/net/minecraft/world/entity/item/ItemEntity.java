// Stand-in for Minecraft's ItemEntity (host stand-in).
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
    public ItemEntity(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }
}
