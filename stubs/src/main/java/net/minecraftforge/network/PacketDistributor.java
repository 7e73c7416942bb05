// Stand-in for Forge's PacketDistributor (host stand-in): everyone, or one player.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget noArg() {
        return new PacketTarget(this, null);
    }

    public PacketTarget with(Supplier<T> argument) {
        return new PacketTarget(this, argument.get());
    }

    /** Whether a packet to this target reaches the client of the given player. */
    public record PacketTarget(PacketDistributor<?> distributor, Object argument) {
        public boolean reaches(ServerPlayer player) {
            return distributor == ALL || argument == player;
        }
    }
}
