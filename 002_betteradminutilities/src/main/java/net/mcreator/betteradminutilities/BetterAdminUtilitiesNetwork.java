/*
 * Defines one Forge network channel that carries three messages: a client-to-server request to
 * toggle hiding, and two server-to-client updates that each pair a UUID with a hidden or frozen
 * flag. register must run before any send, so that each message class has an id. The static send
 * helpers build a message and target either all players or a single player. Each handler queues
 * its work on the game thread, then calls the hide manager on the server or the client state
 * setters on the client.
 */
package net.mcreator.betteradminutilities;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class BetterAdminUtilitiesNetwork {

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both sides accept only this exact version string, so a peer whose PROTOCOL_VERSION differs
     * is refused by the channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("betteradminutilities", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Makes register idempotent: a second call returns before any message class is added again.
     */
    private static boolean registered = false;

    private BetterAdminUtilitiesNetwork() {}

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        // Ids follow the call order (toggle 0, hidden 1, frozen 2), and both sides must register
        // in the same order for the ids to decode to the same classes.
        int id = 0;
        CHANNEL.registerMessage(id++, ToggleHideC2SPacket.class,
                ToggleHideC2SPacket::encode, ToggleHideC2SPacket::decode, ToggleHideC2SPacket::handle);
        CHANNEL.registerMessage(id++, HiddenStateS2CPacket.class,
                HiddenStateS2CPacket::encode, HiddenStateS2CPacket::decode, HiddenStateS2CPacket::handle);

        CHANNEL.registerMessage(id++, FrozenStateS2CPacket.class,
                FrozenStateS2CPacket::encode, FrozenStateS2CPacket::decode, FrozenStateS2CPacket::handle);
    }

    public static class FrozenStateS2CPacket {

        private final UUID entityId;
        private final boolean frozen;

        public FrozenStateS2CPacket(UUID entityId, boolean frozen) {
            this.entityId = entityId;
            this.frozen = frozen;
        }

        /**
         * decode must read the fields in the order written here: the UUID through m_130077_ and
         * m_130259_, then the boolean.
         */
        public static void encode(FrozenStateS2CPacket msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.entityId);
            buf.writeBoolean(msg.frozen);
        }

        public static FrozenStateS2CPacket decode(FriendlyByteBuf buf) {
            return new FrozenStateS2CPacket(buf.m_130259_(), buf.readBoolean());
        }

        public static void handle(FrozenStateS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The nested supplier runs the client setter only on the client dist. Enqueueing moves
            // the call off the network thread.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> BetterAdminUtilitiesClient.setFrozenState(msg.entityId, msg.frozen)));
            // Marks the packet as handled right away; the queued work still runs later on the game
            // thread.
            ctx.setPacketHandled(true);
        }
    }

    public static void sendFrozenStateToAll(UUID entityId, boolean frozen) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new FrozenStateS2CPacket(entityId, frozen));
    }

    public static void sendFrozenStateToPlayer(ServerPlayer player, UUID entityId, boolean frozen) {
        // Reaches only this player's connection, unlike sendFrozenStateToAll, which goes to every
        // connected client.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FrozenStateS2CPacket(entityId, frozen));
    }

    public static void sendToggleHideRequest() {
        // The packet carries no data; the server learns which player toggled from the connection
        // it arrived on.
        CHANNEL.sendToServer(new ToggleHideC2SPacket());
    }

    public static void sendHiddenStateToAll(UUID playerId, boolean hidden) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new HiddenStateS2CPacket(playerId, hidden));
    }

    public static void sendHiddenStateToPlayer(ServerPlayer player, UUID playerId, boolean hidden) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HiddenStateS2CPacket(playerId, hidden));
    }

    public static class ToggleHideC2SPacket {

        /**
         * The class has no fields, so nothing is written and decode just builds a new instance.
         */
        public static void encode(ToggleHideC2SPacket msg, FriendlyByteBuf buf) {}

        public static ToggleHideC2SPacket decode(FriendlyByteBuf buf) {
            return new ToggleHideC2SPacket();
        }

        public static void handle(ToggleHideC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> {
                // getSender is null when no player sent the packet, and the toggle is then
                // skipped.
                ServerPlayer sender = ctx.getSender();
                if (sender != null) {
                    BetterAdminUtilitiesHideManager.toggleFromKeybind(sender);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    public static class HiddenStateS2CPacket {

        private final UUID playerId;
        private final boolean hidden;

        public HiddenStateS2CPacket(UUID playerId, boolean hidden) {
            this.playerId = playerId;
            this.hidden = hidden;
        }

        public static void encode(HiddenStateS2CPacket msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.playerId);
            buf.writeBoolean(msg.hidden);
        }

        public static HiddenStateS2CPacket decode(FriendlyByteBuf buf) {
            // Reads the UUID, then the boolean, the same order encode writes them.
            return new HiddenStateS2CPacket(buf.m_130259_(), buf.readBoolean());
        }

        public static void handle(HiddenStateS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> BetterAdminUtilitiesClient.setHiddenState(msg.playerId, msg.hidden)));
            ctx.setPacketHandled(true);
        }
    }
}
