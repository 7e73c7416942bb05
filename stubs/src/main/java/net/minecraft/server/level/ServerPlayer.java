// Stand-in for Minecraft's ServerPlayer (host stand-in): records its chat and moves between levels.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * A player with a permission level fixed at construction, not read from the server's operator
 * list, whose system messages are stored and logged instead of sent.
 */
public class ServerPlayer extends Player {
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    private final int permissionLevel;
    private final List<Component> chat = new ArrayList<>();

    public ServerPlayer(GameProfile profile, int permissionLevel) {
        super(profile);
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** sendSystemMessage: recorded and printed by the host. */
    public void m_213846_(Component message) {
        chat.add(message);
        MinecraftServer server = m_20194_();
        if (server != null) {
            server.log("[" + getName() + "] " + message.getString());
        }
    }

    public List<Component> getChat() {
        return chat;
    }

    /** teleportTo, changing level when needed. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (m_9236_() != level) {
            if (m_9236_() != null) {
                m_9236_().removeEntity(this);
            }
            level.addEntity(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }
}
