// Stand-in for Minecraft's Minecraft (host stand-in): the local client, mirroring the local player's level.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Fills its level and players by copying straight from a MinecraftServer in sync(), where real
 * Minecraft receives them over the network.
 */
public class Minecraft {
    private static Minecraft instance = new Minecraft();

    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<UUID, AbstractClientPlayer> players = new HashMap<>();

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** A new client for a new game. */
    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    public List<KeyMapping> getKeyMappings() {
        return keyMappings;
    }

    /** Connects, or updates the view: the local player's level with a client copy of each player in it. */
    public void sync(MinecraftServer server, UUID localId) {
        ServerPlayer local = server.m_6846_().m_11259_(localId);
        if (local == null) {
            disconnect();
            return;
        }
        if (f_91073_ == null || !f_91073_.m_46472_().equals(local.m_9236_().m_46472_())) {
            f_91073_ = new ClientLevel(local.m_9236_().m_46472_());
        }
        f_91073_.setGameTime(server.getGameTime());
        f_91073_.clearEntities();
        players.keySet().removeIf(id -> server.m_6846_().m_11259_(id) == null);
        for (Entity entity : local.m_284548_().m_8583_()) {
            if (entity instanceof ServerPlayer player) {
                AbstractClientPlayer copy = players.computeIfAbsent(player.m_20148_(), id -> id.equals(localId)
                        ? new LocalPlayer(player.m_36316_()) : new AbstractClientPlayer(player.m_36316_()));
                copy.setLevel(f_91073_);
                copy.setPos(player.m_20185_(), player.m_20186_(), player.m_20189_());
                f_91073_.show(copy);
            } else {
                // Non-player entities are shown as the server's own objects, unlike the real
                // client, which keeps its own copies.
                f_91073_.show(entity);
            }
        }
        f_91074_ = (LocalPlayer) players.get(localId);
    }

    public void disconnect() {
        f_91073_ = null;
        f_91074_ = null;
        players.clear();
    }
}
