// Stand-in for Forge's SimpleChannel (host stand-in): carries messages between the integrated server and the local client.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The index is ignored here, though Forge uses it as the message's discriminator on the wire.
     */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (codecs.putIfAbsent(type, new Codec<>(encoder, decoder, handler)) != null) {
            throw new IllegalStateException("Message " + type.getName() + " is already registered on " + name);
        }
    }

    /** Server to client: reaches the local client when the target includes its player. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer local = localServerPlayer();
        if (local != null && target.reaches(local)) {
            // Unlike Forge, nothing crosses a network: the message is encoded, decoded and handled
            // at once on the calling thread.
            deliver(message, null);
        }
    }

    /** Client to server: handled with the local player as the sender. */
    public void sendToServer(Object message) {
        ServerPlayer local = localServerPlayer();
        if (local != null) {
            deliver(message, local);
        }
    }

    private static ServerPlayer localServerPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft client = Minecraft.m_91087_();
        if (server == null || client.f_91074_ == null) {
            // With no integrated server or local player, messages are dropped, where Forge would
            // still reach connected players.
            return null;
        }
        return server.m_6846_().m_11259_(client.f_91074_.m_20148_());
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) {
            throw new IllegalStateException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encoder.accept(message, buffer);
        M received = codec.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler.accept(received, () -> context);
    }

    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
