/*
 * Runs server-side to pin entities in place. The /freeze and /unfreeze commands, limited to
 * permission level 2, take either "everything" or an entity selector and add or remove entries in
 * FROZEN. At the end of each server tick, every entity with an entry is moved back to its recorded
 * position and its velocity is zeroed. Block, item and attack events from frozen players are
 * cancelled. Each state change is broadcast through BetterAdminUtilitiesNetwork, logging-in
 * players receive the full set, and the map lives only in memory.
 */
package net.mcreator.betteradminutilities;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Handles /freeze and /unfreeze, keeps frozen entities in place and
 * sends the frozen state to clients so they can show it visually.
 */
@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BetterAdminUtilitiesFreezeManager {
	/**
	 * An entity counts as frozen exactly when its UUID is a key here; every check in this class
	 * reads this map.
	 */
	private static final Map<UUID, FrozenState> FROZEN = new HashMap<>();

	static {
		// Because this runs when the class initialises, the network setup happens before any
		// handler below sends a packet.
		BetterAdminUtilitiesNetwork.register();
	}

	private BetterAdminUtilitiesFreezeManager() {
	}

	/**
	 * The dimension is stored so the tick handler only holds an entity in the dimension it was
	 * frozen in.
	 */
	private static class FrozenState {
		private final ResourceKey<Level> dimension;
		private final double x;
		private final double y;
		private final double z;

		private FrozenState(ResourceKey<Level> dimension, double x, double y, double z) {
			this.dimension = dimension;
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// The "everything" literal is registered beside the selector, so both forms share one
		// permission check.
		event.getDispatcher().register(Commands.m_82127_("freeze").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("everything").executes(BetterAdminUtilitiesFreezeManager::runFreezeEverything))
				.then(Commands.m_82129_("targets", EntityArgument.m_91460_()).executes(BetterAdminUtilitiesFreezeManager::runFreezeTargets)));

		event.getDispatcher().register(Commands.m_82127_("unfreeze").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("everything").executes(BetterAdminUtilitiesFreezeManager::runUnfreezeEverything))
				.then(Commands.m_82129_("targets", EntityArgument.m_91460_()).executes(BetterAdminUtilitiesFreezeManager::runUnfreezeTargets)));
	}

	/**
	 * Example: a selector matching an op player, an already frozen mob and a free mob reports "1
	 * frozen, 1 already frozen, 1 skipped." Returns 1 once it has run and 0 when the config
	 * disables the command.
	 */
	private static int runFreezeTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!check(context)) {
			return 0;
		}
		Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
		int frozen = 0;
		int skipped = 0;
		int already = 0;
		for (Entity e : targets) {
			// Immunity is tested first, so an op who is already frozen is counted as skipped, not
			// as already frozen.
			if (isImmune(e)) {
				skipped++;
			} else if (isFrozen(e)) {
				already++;
			} else {
				freezeEntity(e);
				frozen++;
			}
		}
		String msg = "Freeze result: " + frozen + " frozen, " + already + " already frozen, " + skipped + " skipped.";
		context.getSource().m_288197_(() -> successMessage(msg), true);
		return 1;
	}

	private static int runFreezeEverything(CommandContext<CommandSourceStack> context) {
		if (!check(context)) {
			return 0;
		}
		int frozen = 0;
		int skipped = 0;
		int already = 0;
		// Walks the entities of every server level, so one call can freeze across all dimensions.
		for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
			for (Entity e : level.m_8583_()) {
				if (isImmune(e)) {
					skipped++;
				} else if (isFrozen(e)) {
					already++;
				} else {
					freezeEntity(e);
					frozen++;
				}
			}
		}
		String msg = "Freeze everything result: " + frozen + " frozen, " + already + " already frozen, " + skipped + " skipped.";
		context.getSource().m_288197_(() -> successMessage(msg), true);
		return 1;
	}

	private static int runUnfreezeTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!check(context)) {
			return 0;
		}
		Collection<? extends Entity> targets = EntityArgument.m_91461_(context, "targets");
		int unfrozen = 0;
		int skipped = 0;
		int already = 0;
		for (Entity e : targets) {
			// A frozen target is released even if it has gained immunity since.
			if (isImmune(e) && !isFrozen(e)) {
				skipped++;
			} else if (!isFrozen(e)) {
				// Here "already" counts targets that were not frozen in the first place.
				already++;
			} else {
				unfreezeEntity(e);
				unfrozen++;
			}
		}
		String msg = "Unfreeze result: " + unfrozen + " unfrozen, " + already + " already unfrozen, " + skipped + " skipped.";
		context.getSource().m_288197_(() -> successMessage(msg), true);
		return 1;
	}

	/**
	 * No immunity check here, so every frozen entity found in the levels is released.
	 */
	private static int runUnfreezeEverything(CommandContext<CommandSourceStack> context) {
		if (!check(context)) {
			return 0;
		}
		int unfrozen = 0;
		for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
			for (Entity e : level.m_8583_()) {
				if (isFrozen(e)) {
					unfreezeEntity(e);
					unfrozen++;
				}
			}
		}
		// Nothing is skipped in this path, so only one count is reported.
		String msg = "Unfroze " + unfrozen + " entities.";
		context.getSource().m_288197_(() -> successMessage(msg), true);
		return 1;
	}

	private static boolean check(CommandContext<CommandSourceStack> context) {
		// Only the "freeze" key is queried; the config maps it to the same flag as "unfreeze".
		if (!BetterAdminUtilitiesConfig.isCommandEnabled("freeze")) {
			context.getSource().m_81352_(errorMessage("/freeze and /unfreeze are disabled in the config."));
			return false;
		}
		return true;
	}

	// Players with permission level 2 cannot be frozen.
	private static boolean isImmune(Entity e) {
		// Only players can be immune; every other entity type can always be frozen.
		return e instanceof ServerPlayer p && p.m_20310_(2);
	}

	private static boolean isFrozen(Entity e) {
		return FROZEN.containsKey(e.m_20148_());
	}

	private static void freezeEntity(Entity e) {
		// Position and dimension are taken at call time; this is the spot the tick handler keeps
		// returning the entity to.
		FROZEN.put(e.m_20148_(), new FrozenState(e.m_9236_().m_46472_(), e.m_20185_(), e.m_20186_(), e.m_20189_()));
		e.m_8127_();
		e.m_20153_();
		e.m_20256_(Vec3.f_82478_);
		// Send the frozen state to all clients so their view updates immediately.
		BetterAdminUtilitiesNetwork.sendFrozenStateToAll(e.m_20148_(), true);
		if (e instanceof ServerPlayer p) {
			p.m_213846_(errorMessage("You have been frozen."));
		}
	}

	private static void unfreezeEntity(Entity e) {
		// The entry is removed before the broadcast, so the tick handler stops moving the entity.
		FROZEN.remove(e.m_20148_());
		// Clear the frozen state for all clients.
		BetterAdminUtilitiesNetwork.sendFrozenStateToAll(e.m_20148_(), false);
		if (e instanceof ServerPlayer p) {
			p.m_213846_(infoMessage("You have been unfrozen."));
		}
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			// Sync currently frozen entities to the logging-in client.
			for (UUID id : FROZEN.keySet()) {
				// Sends one packet per frozen UUID, including entities in other dimensions.
				BetterAdminUtilitiesNetwork.sendFrozenStateToPlayer(p, id, true);
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			// Only players leave the map on logout; frozen non-player entities keep their entries.
			if (FROZEN.remove(p.m_20148_()) != null) {
				// Clear the frozen client state for everyone so it does not linger.
				BetterAdminUtilitiesNetwork.sendFrozenStateToAll(p.m_20148_(), false);
			}
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Returns early outside the END phase, when nothing is frozen, or when no server is
		// running.
		if (event.phase != TickEvent.Phase.END || FROZEN.isEmpty() || ServerLifecycleHooks.getCurrentServer() == null) {
			return;
		}
		for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
			for (Entity e : level.m_8583_()) {
				FrozenState state = FROZEN.get(e.m_20148_());
				// An entity that has changed dimension keeps its entry but is not moved while it
				// is away.
				if (state == null || !e.m_9236_().m_46472_().equals(state.dimension)) {
					continue;
				}
				e.m_20256_(Vec3.f_82478_);
				e.f_19789_ = 0.0F;
				if (e instanceof ServerPlayer p) {
					// Players are moved through their network connection object, while other
					// entities are repositioned directly.
					p.f_8906_.m_9774_(state.x, state.y, state.z, p.m_146908_(), p.m_146909_());
				} else {
					e.m_6021_(state.x, state.y, state.z);
				}
			}
		}
	}

	@SubscribeEvent
	public static void onBreakBlock(BlockEvent.BreakEvent event) {
		Player p = event.getPlayer();
		// getPlayer is null-checked because a break event need not come from a player.
		if (p != null && FROZEN.containsKey(p.m_20148_())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		// Interaction is cancelled for any frozen player, whatever block or item is involved.
		if (FROZEN.containsKey(event.getEntity().m_20148_())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (FROZEN.containsKey(event.getEntity().m_20148_())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (FROZEN.containsKey(event.getEntity().m_20148_())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (FROZEN.containsKey(event.getEntity().m_20148_())) {
			event.setCanceled(true);
		}
	}

	/**
	 * Shared by the three message builders below so every chat line starts with the same "[Freeze]
	 * " tag.
	 */
	private static MutableComponent prefix() {
		return Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY)
				.m_7220_(Component.m_237113_("Freeze").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
				.m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
	}

	private static MutableComponent successMessage(String text) {
		return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GREEN));
	}

	private static MutableComponent errorMessage(String text) {
		return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
	}

	private static MutableComponent infoMessage(String text) {
		return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
	}
}
