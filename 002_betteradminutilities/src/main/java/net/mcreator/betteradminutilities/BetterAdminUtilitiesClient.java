package net.mcreator.betteradminutilities;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.util.Lazy;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side hide handler.
 * Keeps a set of hidden player UUIDs.
 * While hidden, the player's model is not rendered for other players.
 *
 * Also spawns client-side particles above frozen entities.
 */
public final class BetterAdminUtilitiesClient {
	// Client cache of currently hidden player UUIDs.
	private static final Set<UUID> HIDDEN_PLAYERS = ConcurrentHashMap.newKeySet();
	// Players this client has set invisible, so it clears only the flag it set itself.
	private static final Set<UUID> MADE_INVISIBLE = ConcurrentHashMap.newKeySet();
	// Client cache of currently frozen entity UUIDs for local particle rendering.
	private static final Set<UUID> FROZEN_ENTITIES = ConcurrentHashMap.newKeySet();

	// Default key is O.
	private static final Lazy<KeyMapping> TOGGLE_HIDE_KEY = Lazy.of(() -> new KeyMapping(
			"key.betteradminutilities.toggle_hide",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_O,
			"key.categories.betteradminutilities"));

	static {
		// Runs on first class load; the freeze manager has the same static block, so whichever
		// class loads first triggers network registration.
		BetterAdminUtilitiesNetwork.register();
	}

	private BetterAdminUtilitiesClient() {
	}

	/**
	 * Adding an id already present or removing an absent one changes nothing, so repeated updates
	 * are harmless. The sets are concurrent, so writes and the tick/render reads need no shared
	 * lock.
	 */
	public static void setHiddenState(UUID playerId, boolean hidden) {
		if (hidden) {
			HIDDEN_PLAYERS.add(playerId);
		} else {
			HIDDEN_PLAYERS.remove(playerId);
		}
	}

	public static void setFrozenState(UUID entityId, boolean frozen) {
		if (frozen) {
			FROZEN_ENTITIES.add(entityId);
		} else {
			FROZEN_ENTITIES.remove(entityId);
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
			// Work happens once per tick, in the END phase only.
			if (event.phase != TickEvent.Phase.END) {
				return;
			}

			Minecraft mc = Minecraft.m_91087_();
			ClientLevel level = mc.f_91073_;
			// Presses are read only while a local player exists; earlier presses stay queued until
			// then.
			if (mc.f_91074_ != null) {
				// Consume every queued press of the hide toggle key.
				while (TOGGLE_HIDE_KEY.get().m_90859_()) {
					BetterAdminUtilitiesNetwork.sendToggleHideRequest();
				}
			}
			// Without a level there are no players or entities to update.
			if (level == null) {
				return;
			}

			applyHiddenVisualState(mc);
			spawnFreezeParticles(level);
		}

		private static void applyHiddenVisualState(Minecraft mc) {
			ClientLevel level = mc.f_91073_;
			if (level == null || mc.f_91074_ == null) {
				return;
			}

			UUID localId = mc.f_91074_.m_20148_();

			for (AbstractClientPlayer player : level.m_6907_()) {
				if (player == null) {
					continue;
				}

				UUID id = player.m_20148_();
				// The local player is never hidden from their own view, even if their id is in the
				// set.
				if (id.equals(localId)) {
					continue;
				}

				boolean hidden = HIDDEN_PLAYERS.contains(id);
				// Written for hidden players, and once when they are unhidden; any other
				// invisibility (an effect, a command) is left as it is.
				if (!hidden && !MADE_INVISIBLE.remove(id)) {
					continue;
				}

				// Hides the rendered player model locally.
				player.m_6842_(hidden);

				if (hidden) {
					MADE_INVISIBLE.add(id);
					player.m_6858_(false);
				}
			}
		}

		private static void spawnFreezeParticles(ClientLevel level) {
			// Throttle particle spawning so the effect stays lightweight.
			if ((level.m_46467_() % 8L) != 0L) {
				return;
			}

			for (Entity entity : level.m_104735_()) {
				if (entity == null || !entity.m_6084_() || !FROZEN_ENTITIES.contains(entity.m_20148_())) {
					continue;
				}

				// The particle appears at the entity's X and Z, 0.35 above its Y plus its m_20206_
				// value, drifting upward at 0.01.
				level.m_7106_(
						ParticleTypes.f_175821_,
						entity.m_20185_(),
						entity.m_20186_() + entity.m_20206_() + 0.35D,
						entity.m_20189_(),
						0.0D,
						0.01D,
						0.0D);
			}
		}

		@SubscribeEvent
		public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null) {
				return;
			}

			UUID renderedId = event.getEntity().m_20148_();
			// Cancelling the render also covers players not yet handled by the tick pass; the
			// local player is always drawn.
			if (HIDDEN_PLAYERS.contains(renderedId) && !renderedId.equals(mc.f_91074_.m_20148_())) {
				event.setCanceled(true);
			}
		}

		@SubscribeEvent
		public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
			// The caches are cleared so state from one server does not carry into the next.
			HIDDEN_PLAYERS.clear();
			MADE_INVISIBLE.clear();
			FROZEN_ENTITIES.clear();
		}
	}
}
