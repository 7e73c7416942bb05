// Stand-in for Minecraft's ServerLevel (host stand-in).
package net.minecraft.server.level;

import java.util.ArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(ResourceKey<Level> dimension, MinecraftServer server) {
        super(dimension, server);
    }

    /** getAllEntities: a snapshot, so callers may move or discard entities while walking it. */
    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entities);
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }
}
