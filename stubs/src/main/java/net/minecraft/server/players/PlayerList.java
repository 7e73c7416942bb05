// Stand-in for Minecraft's PlayerList (host stand-in).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Finds online players by a linear scan of a list that callers fill directly.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayer: null when offline. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
