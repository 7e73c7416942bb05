// Stand-in for Minecraft's CommandSourceStack (host stand-in): who runs a command, and where its lines go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/**
 * Sends all output to one consumer; m_288197_ ignores broadcastToAdmins, which the real class uses
 * to also notify operators.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final String textName;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, Entity entity, String textName, int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.entity = entity;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity: null for the console. */
    public Entity m_81373_() {
        return entity;
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        output.accept(Component.m_237113_("").m_130940_(ChatFormatting.RED).m_7220_(message));
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get());
    }

    /** getTextName */
    public String m_81368_() {
        return textName;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }
}
