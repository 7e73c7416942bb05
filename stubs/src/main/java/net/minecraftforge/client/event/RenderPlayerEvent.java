// Stand-in for Forge's RenderPlayerEvent (host stand-in).
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Carries only the player, not Forge's rendering arguments.
 */
public class RenderPlayerEvent extends PlayerEvent {
    public RenderPlayerEvent(Player player) {
        super(player);
    }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player) {
            super(player);
        }
    }
}
