package net.mcreator.betteradminutilities;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side display of frozen entities.
 *
 * <p>Keeps a set of currently-frozen entity ids as reported by the server (see {@link FreezeNetwork}).
 * A {@link TickEvent.ClientTickEvent} handler scans the loaded entities and spawns a particle
 * above each frozen one.</p>
 */
public final class FreezeClient
{

	/** UUIDs of entities currently frozen, as last reported by the server. Cleared on disconnect. */
	private static final Set<UUID> FROZEN_ENTITIES = ConcurrentHashMap.newKeySet();

	/**
	 * Runs once, when this class is first loaded.
	 */
	static
	{
		// Register the network channel when the client class is loaded.
		FreezeNetwork.register();
	}

	private FreezeClient()
	{
	}

	/** Updates the client's view of a frozen entity. */
	public static void setFrozenState(UUID entityId, boolean frozen)
	{
		// Adding an id that is already present, or removing one that is absent, changes nothing.
		if (frozen)
			FROZEN_ENTITIES.add(entityId);
		else
			FROZEN_ENTITIES.remove(entityId);
	}

	/**
	 * Client-only {@code FORGE} bus handler for particle rendering.
	 * Using a nested class ensures this entire class is skipped on the dedicated server.
	 */
	@Mod.EventBusSubscriber(modid = "betteradminutilities", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static class ForgeBusEvents
	{

		/** Spawns a particle above each frozen entity every 8 game ticks. */
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event)
		{
			// The tick event fires in both phases. Handling only END spawns at most one particle
			// per entity per tick.
			if (event.phase != TickEvent.Phase.END)
				return;

			final Minecraft mc = Minecraft.m_91087_();
			final ClientLevel level = mc.f_91073_;
			if (level == null)
				return;

			// Throttle to every 8th game tick.
			if (level.m_46467_() % 8 != 0)
				return;

			for (Entity entity : level.m_104735_())
			{
				if (entity == null || !entity.m_6084_())
					continue;

				if (!FROZEN_ENTITIES.contains(entity.m_20148_()))
					continue;

				// Spawn a particle above the entity's head.
				final double x = entity.m_20185_();
				final double y = entity.m_20186_() + entity.m_20206_() + 0.35;
				final double z = entity.m_20189_();

				// A small upward speed of 0.01 makes the particle drift slowly upward.
				level.m_7106_(ParticleTypes.f_175821_, x, y, z, 0.0, 0.01, 0.0);
			}
		}

		/** Clears tracked frozen entities whenever the player leaves a world/server. */
		@SubscribeEvent
		public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event)
		{
			// Without this clear, ids frozen on one server would still show particles after
			// joining another.
			FROZEN_ENTITIES.clear();
		}
	}
}
