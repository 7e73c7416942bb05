/*
 * Holds the client's view of which other players are hidden and makes them unseen locally.
 * HideNetwork feeds applyHiddenState, and a key press only sends a toggle request to the server
 * rather than changing anything here. At the end of each client tick, hidden players get the
 * invisibility flag set, and players leaving the set have it cleared once. Rendering of hidden
 * players is also cancelled. Both sets are emptied at logout so that nothing carries over into the
 * next session.
 */
package net.mcreator.betteradminutilities;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.util.Lazy;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

public final class HideClient {

    /**
     * Filled only through applyHiddenState, and read on every client tick and every player render.
     */
    private static final Set<UUID> HIDDEN_PLAYERS = ConcurrentHashMap.newKeySet();
    // Players this client has set invisible, so it clears only the flag it set itself.
    private static final Set<UUID> MADE_INVISIBLE = ConcurrentHashMap.newKeySet();
    /**
     * Built lazily, so the mapping only exists once registerKeys or the first tick asks for it.
     * The default key is O.
     */
    private static final Lazy<KeyMapping> TOGGLE_HIDE_KEY = Lazy.of(() ->
            new KeyMapping(
                    "key.betteradminutilities.toggle_hide",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_O,
                    "key.categories.betteradminutilities"
            )
    );

    static {
        // Ensure networking is registered on the client.
        HideNetwork.register();
    }

    private HideClient() {
    }

    /**
     * Only records the flag; the visible change waits for the next client tick to reach
     * applyHiddenVisualState.
     */
    public static void applyHiddenState(UUID playerId, boolean hidden) {
        if (hidden) {
            HIDDEN_PLAYERS.add(playerId);
        } else {
            HIDDEN_PLAYERS.remove(playerId);
        }
    }

    @Mod.EventBusSubscriber(modid = "betteradminutilities", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE_HIDE_KEY.get());
        }
    }

    @Mod.EventBusSubscriber(modid = "betteradminutilities", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeBusEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // The loop drains every queued press, so two presses within one tick send two toggle
            // requests.
            while (TOGGLE_HIDE_KEY.get().m_90859_()) {
                HideNetwork.sendToggleRequest();
            }

            // Apply invisibility based on the hidden set.
            applyHiddenVisualState(mc);
        }

        private static void applyHiddenVisualState(Minecraft mc) {
            ClientLevel level = mc.f_91073_;
            if (level == null || mc.f_91074_ == null) return;

            UUID localId = mc.f_91074_.m_20148_();

            for (AbstractClientPlayer p : level.m_6907_()) {
                if (p == null) continue;
                UUID id = p.m_20148_();
                // The local player is always skipped, so a hidden player still sees themselves.
                if (id.equals(localId)) continue;

                boolean hidden = HIDDEN_PLAYERS.contains(id);
                // Written for hidden players, and once when they are unhidden; any other
                // invisibility (an effect, a command) is left as it is.
                if (!hidden && !MADE_INVISIBLE.remove(id)) continue;
                p.m_6842_(hidden);
                if (hidden) {
                    MADE_INVISIBLE.add(id);
                    p.m_6858_(false);
                }
            }
        }

        @SubscribeEvent
        public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
            // Also cancel rendering of hidden players locally.
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            UUID renderedId = event.getEntity().m_20148_();
            // This applies the same local-player exception as the tick loop, so only other
            // players' hidden renders are cancelled.
            if (HIDDEN_PLAYERS.contains(renderedId) && !renderedId.equals(mc.f_91074_.m_20148_())) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clearing MADE_INVISIBLE as well means no later unhide write reaches a player from
            // the old session.
            HIDDEN_PLAYERS.clear();
            MADE_INVISIBLE.clear();
        }
    }
}
