/*
 * Sets up the mod's hide channel and the two messages that carry hide mode over it. The toggle
 * request goes from client to server, carries no data, and ends in HideManager.toggleFromKeybind
 * on the server thread. The hidden-state message goes from server to client with a UUID and a
 * flag, sent either to all players or to one player, and is passed to HideClient only on the
 * client side. register() must run before any of the send methods are used.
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

public final class HideNetwork {

    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both side predicates accept only the exact version string, so a peer that reports any other
     * version is rejected on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("betteradminutilities", "hide"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Guards against registering the messages twice, which would also shift their IDs.
     */
    private static boolean registered = false;

    private HideNetwork() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        // IDs follow call order, 0 for the toggle and 1 for the state message, so both sides must
        // register in this same order.
        int id = 0;
        CHANNEL.registerMessage(
            id++,
            ToggleHideC2SPacket.class,
            ToggleHideC2SPacket::encode,
            ToggleHideC2SPacket::decode,
            ToggleHideC2SPacket::handle
        );
        CHANNEL.registerMessage(
            id++,
            HiddenStateS2CPacket.class,
            HiddenStateS2CPacket::encode,
            HiddenStateS2CPacket::decode,
            HiddenStateS2CPacket::handle
        );
    }

    public static void sendToggleRequest() {
        CHANNEL.sendToServer(new ToggleHideC2SPacket());
    }

    public static void sendHiddenStateToAll(UUID playerId, boolean hidden) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new HiddenStateS2CPacket(playerId, hidden));
    }

    public static void sendHiddenStateToPlayer(ServerPlayer player, UUID playerId, boolean hidden) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HiddenStateS2CPacket(playerId, hidden));
    }

    /**
     * No payload: encode writes nothing and decode builds a fresh instance.
     */
    public static class ToggleHideC2SPacket {
        public static void encode(ToggleHideC2SPacket msg, FriendlyByteBuf buf) {
        }

        public static ToggleHideC2SPacket decode(FriendlyByteBuf buf) {
            return new ToggleHideC2SPacket();
        }

        public static void handle(ToggleHideC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The handler runs off the main server thread, so the toggle is queued onto it; the
            // null check skips packets with no sending player.
            ctx.enqueueWork(() -> {
                ServerPlayer sender = ctx.getSender();
                if (sender != null) {
                    HideManager.toggleFromKeybind(sender);
                }
            });
            // Marks the packet handled at once, even though the queued work runs later.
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
            // Decode reads the UUID and then the boolean, so this write order must stay in step
            // with it.
            buf.m_130077_(msg.playerId);
            buf.writeBoolean(msg.hidden);
        }

        public static HiddenStateS2CPacket decode(FriendlyByteBuf buf) {
            return new HiddenStateS2CPacket(buf.m_130259_(), buf.readBoolean());
        }

        public static void handle(HiddenStateS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // Queued onto the client thread; DistExecutor touches HideClient only on the client
            // dist, so a dedicated server never loads that class.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> HideClient.applyHiddenState(msg.playerId, msg.hidden)
            ));
            ctx.setPacketHandled(true);
        }
    }
}
