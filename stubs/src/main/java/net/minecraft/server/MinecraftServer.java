// Stand-in for Minecraft's MinecraftServer (host stand-in): the integrated server's levels, players and clock.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.EventBus;

/**
 * Holds levels by dimension, the player list, commands, event bus and console chat; the clock
 * moves only through advanceTime.
 */
public class MinecraftServer {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(new ResourceLocation("minecraft", "the_nether"));

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final EventBus eventBus = new EventBus();
    private final List<Component> consoleChat = new ArrayList<>();
    private final Consumer<String> log;
    private long gameTime;

    public MinecraftServer(Consumer<String> log) {
        this.log = log;
        levels.put(OVERWORLD, new ServerLevel(OVERWORLD, this));
        // Only the overworld and the nether are made, so getLevel for the end gives null, unlike
        // Minecraft, which also loads the end.
        levels.put(NETHER, new ServerLevel(NETHER, this));
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(OVERWORLD);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Forge's main event bus for this game. */
    public EventBus getEventBus() {
        return eventBus;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void advanceTime() {
        gameTime++;
    }

    /** The console's command source: permission level 4, no entity. */
    public CommandSourceStack consoleSource() {
        return new CommandSourceStack(this, null, "Server", 4, message -> {
            consoleChat.add(message);
            log("[Server] " + message.getString());
        });
    }

    public List<Component> getConsoleChat() {
        return consoleChat;
    }

    public void log(String line) {
        log.accept(line);
    }
}
