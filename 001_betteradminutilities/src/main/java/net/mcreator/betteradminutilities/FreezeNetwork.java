/*
 * Carries freeze changes from the server to clients over one channel that has a single message
 * type holding an entity UUID and a frozen flag. register must run before anything is sent, and
 * FreezeManager triggers it from its static initializer. On receipt, the handler queues the work
 * and applies the flag to FreezeClient only on the client distribution.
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

/**
 * Network layer for freeze:
 * syncs frozen state from the server to clients.
 */
public final class FreezeNetwork {
    /**
     * Client and server accept each other only when both report this same string, as required by
     * the two equals predicates below.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("betteradminutilities", "freeze"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Set by the first register call so that later calls return without registering the message a
     * second time.
     */
    private static boolean registered = false;

    private FreezeNetwork() {
    }

    public static void register() {
        if (registered) return;
        registered = true;

        // Ids are handed out from 0 in registration order. Any new message type has to be
        // registered after this one so the existing id stays the same on both sides.
        int id = 0;
        CHANNEL.registerMessage(id++, FrozenStateS2CPacket.class,
                FrozenStateS2CPacket::encode,
                FrozenStateS2CPacket::decode,
                FrozenStateS2CPacket::handle);
    }

    /**
     * Server -> all clients: entity's frozen state changed (freeze or unfreeze).
     */
    public static void sendFrozenStateToAll(UUID entityId, boolean frozen) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), new FrozenStateS2CPacket(entityId, frozen));
    }

    /**
     * Server -> one client: sync current frozen state for an entity (e.g. on player login).
     */
    public static void sendFrozenStateToPlayer(ServerPlayer player, UUID entityId, boolean frozen) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FrozenStateS2CPacket(entityId, frozen));
    }


    public static class FrozenStateS2CPacket {
        private final UUID entityId;
        private final boolean frozen;

        public FrozenStateS2CPacket(UUID entityId, boolean frozen) {
            this.entityId = entityId;
            this.frozen = frozen;
        }

        public static void encode(FrozenStateS2CPacket msg, FriendlyByteBuf buf) {
            // The write order, UUID then boolean, must match the read order in decode.
            buf.m_130077_(msg.entityId);
            buf.writeBoolean(msg.frozen);
        }

        public static FrozenStateS2CPacket decode(FriendlyByteBuf buf) {
            return new FrozenStateS2CPacket(buf.m_130259_(), buf.readBoolean());
        }

        public static void handle(FrozenStateS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The work is queued rather than run inside the handler. The nested supplier means the
            // FreezeClient call is only reached on the client.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> FreezeClient.setFrozenState(msg.entityId, msg.frozen)
            ));
            // The packet is marked handled straight away, even though the state change itself runs
            // later from the queue.
            ctx.setPacketHandled(true);
        }
    }
}
