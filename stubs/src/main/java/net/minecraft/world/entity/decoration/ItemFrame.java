// Stand-in for Minecraft's ItemFrame (host stand-in).
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class ItemFrame extends Entity {
    public ItemFrame(UUID uuid, String name, float height) {
        super(uuid, name, height);
    }
}
