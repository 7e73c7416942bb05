// Stand-in for Minecraft's EntityArgument (host stand-in): player names and the @a @p @s @r @e selectors.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Accepts only bare selectors with no [...] arguments, and a plain word matches any entity whose
 * name equals it ignoring case, in every level, while Minecraft's EntityArgument matches a name
 * only to an online player and also accepts a UUID.
 */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final String TOO_MANY = "Only one player is allowed, but the provided selector allows more than one";
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** players */
    public static EntityArgument m_91470_() {
        return new EntityArgument(false, true);
    }

    /** entities */
    public static EntityArgument m_91460_() {
        return new EntityArgument(false, false);
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    @Override
    public Selector parse(String word) throws CommandSyntaxException {
        if (word.startsWith("@")) {
            if (!List.of("@a", "@p", "@s", "@r", "@e").contains(word)) {
                throw new CommandSyntaxException("Unknown selector type '" + word + "'");
            }
            if (playersOnly && word.equals("@e")) {
                throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
            }
            if (single && (word.equals("@a") || word.equals("@e"))) {
                throw new CommandSyntaxException(TOO_MANY);
            }
        }
        return new Selector(word, playersOnly);
    }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : context.getArgument(name, Selector.class).find(context.getSource())) {
            players.add((ServerPlayer) entity);
        }
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    /** getEntities */
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> entities = context.getArgument(name, Selector.class).find(context.getSource());
        if (entities.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return entities;
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> players = m_91477_(context, name);
        if (players.size() > 1) {
            throw new CommandSyntaxException(TOO_MANY);
        }
        return players.iterator().next();
    }

    /** A parsed selector, resolved against the server when the command runs. */
    public record Selector(String text, boolean playersOnly) {
        List<Entity> find(CommandSourceStack source) {
            MinecraftServer server = source.m_81377_();
            List<ServerPlayer> online = server.m_6846_().getPlayers();
            List<Entity> found = new ArrayList<>();
            switch (text) {
                case "@a" -> found.addAll(online);
                // @p takes the source itself when it is a player, else the first online player;
                // Minecraft picks the player nearest the source position.
                case "@p" -> {
                    if (source.m_81373_() instanceof ServerPlayer self) {
                        found.add(self);
                    } else if (!online.isEmpty()) {
                        found.add(online.get(0));
                    }
                }
                case "@s" -> {
                    if (source.m_81373_() != null && (!playersOnly || source.m_81373_() instanceof ServerPlayer)) {
                        found.add(source.m_81373_());
                    }
                }
                case "@r" -> {
                    if (!online.isEmpty()) {
                        found.add(online.get(server.m_129783_().f_46441_.m_188503_(online.size())));
                    }
                }
                default -> {
                    for (ServerLevel level : server.m_129785_()) {
                        for (Entity entity : level.m_8583_()) {
                            boolean named = entity.getName().equalsIgnoreCase(text);
                            if ((text.equals("@e") || named) && (!playersOnly || entity instanceof ServerPlayer)) {
                                found.add(entity);
                            }
                        }
                    }
                }
            }
            return found;
        }
    }
}
