/*
 * Implements player-to-player /tpa teleport requests with a configurable warmup and per-player
 * cooldown, plus admin commands to tune both. A request from runTpa is stored in two in-memory
 * maps and resolved by /tpaccept or /tpdeny. If accepted with a positive warmup, it becomes a
 * pending teleport that onPlayerTick checks every tick until it fires or is canceled. The death
 * and logout handlers remove map entries tied to the player so stale requests and warmups do not
 * linger. Cooldown end times live in the player's persisted NBT as absolute game ticks, while the
 * warmup and cooldown lengths come from TpaSettingsData.
 */
package net.mcreator.betteradminutilities;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TpaCommandHandler {

	private static final ChatFormatting TPA_COLOR = ChatFormatting.LIGHT_PURPLE;
	private static final String KEY_COOLDOWN_END = "tpa_cooldown_end";
	/**
	 * Squared distance limit for the warmup movement check: 0.01 squared means the sender may
	 * drift up to 0.1 blocks from the start point.
	 */
	private static final double MOVE_TOLERANCE_SQR = 0.01;
	/**
	 * Keyed by target UUID; runTpa allows at most one incoming request per target, and
	 * removeRequest keeps this map and OUTGOING_BY_SENDER in step.
	 */
	private static final Map<UUID, TpaRequest> REQUESTS_BY_TARGET = new HashMap<>();
	/**
	 * Sender UUID to target UUID, mirroring REQUESTS_BY_TARGET so a sender's single outgoing
	 * request can be found without scanning.
	 */
	private static final Map<UUID, UUID> OUTGOING_BY_SENDER = new HashMap<>();
	/**
	 * Keyed by sender UUID; entries are added only after an accepted request with a positive
	 * warmup. None of these maps is saved, so requests and warmups are lost when the server stops.
	 */
	private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();

	private TpaCommandHandler() {
	}

	private static class TpaRequest {
		private final UUID senderId;
		private final UUID targetId;

		private TpaRequest(UUID senderId, UUID targetId) {
			this.senderId = senderId;
			this.targetId = targetId;
		}
	}

	/**
	 * Snapshot taken at accept time: the sender's position and dimension for the movement check,
	 * and the game tick at which the teleport fires.
	 */
	private static class PendingTeleport {
		private final UUID senderId;
		private final UUID targetId;
		private final double startX;
		private final double startY;
		private final double startZ;
		private final ResourceKey<Level> startDimension;
		private final long finishTick;
		/**
		 * Starts at the warmup length because runTpAccept already sent that value, so onPlayerTick
		 * only messages when the rounded-up remainder drops below it.
		 */
		private int lastCountdownSecond;

		private PendingTeleport(UUID senderId, UUID targetId, double startX, double startY, double startZ, ResourceKey<Level> startDimension, long finishTick, int initialCountdownSeconds) {
			this.senderId = senderId;
			this.targetId = targetId;
			this.startX = startX;
			this.startY = startY;
			this.startZ = startZ;
			this.startDimension = startDimension;
			this.finishTick = finishTick;
			this.lastCountdownSecond = initialCountdownSeconds;
		}
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// The config is read once at registration, so with /tpa disabled none of these commands
		// exist, admin ones included.
		if (!AdminUtilitiesServerConfig.get().isTpaEnabled()) {
			return;
		}
		event.getDispatcher().register(Commands.m_82127_("tpa")
			.then(Commands.m_82129_("player", EntityArgument.m_91466_())
				.executes(TpaCommandHandler::runTpa)));
		event.getDispatcher().register(Commands.m_82127_("tpaccept").executes(TpaCommandHandler::runTpAccept));
		event.getDispatcher().register(Commands.m_82127_("tpdeny").executes(TpaCommandHandler::runTpDecline));
		// /tpdeny and /tpadecline are aliases for the same handler.
		event.getDispatcher().register(Commands.m_82127_("tpadecline").executes(TpaCommandHandler::runTpDecline));
		// The three admin commands require permission level 2; the argument types bound warmup to
		// 0–3600 seconds and cooldown to 0–86400.
		event.getDispatcher().register(Commands.m_82127_("tparesetcooldown")
			.requires(source -> source.m_6761_(2))
			.executes(TpaCommandHandler::runResetCooldown));
		event.getDispatcher().register(Commands.m_82127_("tpasetwarmup")
			.requires(source -> source.m_6761_(2))
			.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
				.executes(TpaCommandHandler::runSetWarmup)));
		event.getDispatcher().register(Commands.m_82127_("tpasetcooldown")
			.requires(source -> source.m_6761_(2))
			.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 86400))
				.executes(TpaCommandHandler::runSetCooldown)));
	}

	// Carries the persisted data (including the /tpa cooldown) over to the respawned player
	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		if (!event.isWasDeath()) {
			return;
		}
		// The copy gives the respawned entity its own compound rather than one shared with the
		// dead player object; without this step the stored cooldown end would be lost on death.
		CompoundTag oldData = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted").m_6426_();
		event.getEntity().getPersistentData().m_128365_("PlayerPersisted", oldData);
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		UUID playerId = player.m_20148_();
		// Cancels only what the dying player started, their own warmup and their outgoing request,
		// warning the target of that request.
		cancelPendingTeleportAsSender(player, playerId);
		cancelOutgoingRequest(player, playerId, player.m_36316_()
			.getName() + "'s /tpa request was canceled because they died.");
	}

	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		UUID playerId = player.m_20148_();
		// On logout the player is cleared in every role: incoming request (sender warned),
		// outgoing request (target warned), own warmup, and other players' warmups heading to this
		// player.
		cancelIncomingRequest(player, playerId, player.m_36316_()
			.getName() + " went offline. Your /tpa request was canceled.");
		cancelOutgoingRequest(player, playerId, player.m_36316_()
			.getName() + "'s /tpa request was canceled because they went offline.");
		cancelPendingTeleportAsSender(player, playerId);
		cancelPendingTeleportsTargeting(player, playerId, player.m_36316_()
			.getName() + " went offline. Teleport canceled.");
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Runs once per server player per tick in the END phase, so a warmup is checked once every
		// game tick.
		if (!(event.player instanceof ServerPlayer sender) || event.phase != TickEvent.Phase.END) {
			return;
		}
		PendingTeleport pending = PENDING_TELEPORTS.get(sender.m_20148_());
		if (pending == null) {
			return;
		}
		// Checks run in a fixed order: dimension first, since coordinates from another dimension
		// cannot be compared with the start point, then movement, then whether the target is
		// online, and only then the timer.
		if (!sender.m_9236_().m_46472_().equals(pending.startDimension)) {
			PENDING_TELEPORTS.remove(sender.m_20148_());
			sender.m_213846_(AdminMessages.error("TPA", TPA_COLOR, "/tpa canceled because you changed dimension."));
			return;
		}

		double dx = sender.m_20185_() - pending.startX;
		double dy = sender.m_20186_() - pending.startY;
		double dz = sender.m_20189_() - pending.startZ;
		// Example: moving 0.08 blocks along one axis gives 0.0064, still allowed; 0.11 gives
		// 0.0121 and cancels.
		if (dx * dx + dy * dy + dz * dz > MOVE_TOLERANCE_SQR) {
			PENDING_TELEPORTS.remove(sender.m_20148_());
			sender.m_213846_(AdminMessages.error("TPA", TPA_COLOR, "/tpa canceled because you moved."));
			return;
		}

		// The target is looked up by UUID each tick rather than held as a reference, so a target
		// who left shows up as null here.
		ServerPlayer target = sender.m_20194_() != null ? sender.m_20194_().m_6846_().m_11259_(pending.targetId) : null;
		if (target == null) {
			PENDING_TELEPORTS.remove(sender.m_20148_());
			sender.m_213846_(AdminMessages.error("TPA", TPA_COLOR, "/tpa canceled because the target is no longer online."));
			return;
		}

		long now = getServerTicks(sender);
		long ticksLeft = pending.finishTick - now;
		if (ticksLeft > 0) {
			// Remaining ticks rounded up to whole seconds: 199 left gives ceil(9.95) = 10, 180
			// gives 9; with a 10-second warmup the first message here is 9, since 10 was sent on
			// accept.
			int secondsLeft = (int) Math.ceil(ticksLeft / 20.0);
			if (secondsLeft < pending.lastCountdownSecond) {
				pending.lastCountdownSecond = secondsLeft;
				sender.m_213846_(AdminMessages.countdown("TPA", TPA_COLOR, secondsLeft));
			}
			return;
		}

		sender.m_213846_(AdminMessages.countdown("TPA", TPA_COLOR, 0));

		// The entry is removed so later ticks do not teleport again.
		PENDING_TELEPORTS.remove(sender.m_20148_());
		// Uses the target's level, position and facing at the moment the warmup ends, not where
		// the target stood on accept.
		sender.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
		sender.m_213846_(AdminMessages.success("TPA", TPA_COLOR, "Teleported to " + target.m_36316_().getName() + "."));
		target.m_213846_(AdminMessages.info("TPA", TPA_COLOR, sender.m_36316_().getName() + " teleported to you."));
	}

	private static int runTpa(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		// Non-player sources are rejected; 0 tells Brigadier the command failed, 1 that it
		// succeeded.
		if (!(context.getSource().m_81373_() instanceof ServerPlayer sender)) {
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "Only players can use /tpa."));
			return 0;
		}
		ServerPlayer target = EntityArgument.m_91474_(context, "player");
		// Rejections are checked in order: self-target, own warmup running, own request
		// outstanding, target already holding a request, then cooldown; no state changes until all
		// pass.
		if (sender.m_20148_().equals(target.m_20148_())) {
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "You cannot send a /tpa request to yourself."));
			return 0;
		}
		if (PENDING_TELEPORTS.containsKey(sender.m_20148_())) {
			context.getSource().m_81352_(AdminMessages.warn("TPA", TPA_COLOR, "You are already in a teleport warmup."));
			return 0;
		}
		if (OUTGOING_BY_SENDER.containsKey(sender.m_20148_())) {
			context.getSource().m_81352_(AdminMessages.warn("TPA", TPA_COLOR, "You already have a pending /tpa request."));
			return 0;
		}
		if (REQUESTS_BY_TARGET.containsKey(target.m_20148_())) {
			context.getSource().m_81352_(AdminMessages.warn("TPA", TPA_COLOR, target.m_36316_().getName() + " already has a pending /tpa request."));
			return 0;
		}

		long now = getServerTicks(sender);
		long cooldownEnd = getCooldownEnd(sender);
		// A stored end of 0, as written by clearCooldown or read for a player with no value, is
		// never in the future, so such players pass.
		if (cooldownEnd > now) {
			// Round the remaining ticks up to whole seconds
			long secondsLeft = (cooldownEnd - now + 19) / 20;
			context.getSource().m_81352_(AdminMessages.warn("TPA", TPA_COLOR, "You must wait " + formatDuration((int) secondsLeft) + " before using /tpa again."));
			return 0;
		}

		TpaRequest request = new TpaRequest(sender.m_20148_(), target.m_20148_());
		REQUESTS_BY_TARGET.put(target.m_20148_(), request);
		OUTGOING_BY_SENDER.put(sender.m_20148_(), target.m_20148_());
		// The cooldown starts when the request is sent, so it applies whether the target later
		// accepts, declines or goes offline.
		startCooldown(sender);
		context.getSource().m_288197_(() -> AdminMessages.success("TPA", TPA_COLOR, "Sent a teleport request to " + target.m_36316_().getName() + "."), false);
		target.m_213846_(AdminMessages.info("TPA", TPA_COLOR, sender.m_36316_().getName() + " wants to teleport to you. Use /tpaccept or /tpdeny."));
		return 1;
	}

	private static int runTpAccept(CommandContext<CommandSourceStack> context) {
		if (!(context.getSource().m_81373_() instanceof ServerPlayer target)) {
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "Only players can use /tpaccept."));
			return 0;
		}
		TpaRequest request = REQUESTS_BY_TARGET.get(target.m_20148_());
		if (request == null) {
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "You do not have a pending /tpa request."));
			return 0;
		}
		// The sender is resolved by UUID since they may have left after sending; if so the request
		// is still discarded.
		ServerPlayer sender = target.m_20194_() != null ? target.m_20194_().m_6846_().m_11259_(request.senderId) : null;
		if (sender == null) {
			removeRequest(request);
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "The requesting player is no longer online."));
			return 0;
		}

		// Removed before branching so neither path leaves the request open to a second /tpaccept.
		removeRequest(request);
		int warmupSeconds = TpaSettingsData.get(target.m_20194_()).getWarmupSeconds();
		long warmupTicks = TpaSettingsData.get(target.m_20194_()).getWarmupTicks();
		// A warmup of 0 skips the pending stage and teleports at once, with no movement check.
		if (warmupTicks <= 0) {
			sender.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
			context.getSource().m_288197_(() -> AdminMessages.success("TPA", TPA_COLOR, "Accepted " + sender.m_36316_().getName() + "'s teleport request."), false);
			sender.m_213846_(AdminMessages.success("TPA", TPA_COLOR, target.m_36316_().getName() + " accepted your teleport request."));
			sender.m_213846_(AdminMessages.success("TPA", TPA_COLOR, "Teleported to " + target.m_36316_().getName() + "."));
			target.m_213846_(AdminMessages.info("TPA", TPA_COLOR, sender.m_36316_().getName() + " teleported to you."));
			return 1;
		}
		// Start position and dimension come from the sender now; finishTick is the current game
		// tick plus the warmup, e.g. tick 5000 with 10 seconds gives 5200.
		PENDING_TELEPORTS.put(sender.m_20148_(), new PendingTeleport(
			sender.m_20148_(),
			target.m_20148_(),
			sender.m_20185_(),
			sender.m_20186_(),
			sender.m_20189_(),
			sender.m_9236_().m_46472_(),
			getServerTicks(target) + warmupTicks,
			warmupSeconds));
		context.getSource().m_288197_(() -> AdminMessages.success("TPA", TPA_COLOR, "Accepted " + sender.m_36316_().getName() + "'s teleport request."), false);
		sender.m_213846_(AdminMessages.success("TPA", TPA_COLOR, target.m_36316_().getName() + " accepted your teleport request."));
		sender.m_213846_(AdminMessages.info("TPA", TPA_COLOR, "Stand still for " + formatDuration(warmupSeconds) + " to teleport."));
		sender.m_213846_(AdminMessages.countdown("TPA", TPA_COLOR, warmupSeconds));
		target.m_213846_(AdminMessages.info("TPA", TPA_COLOR, sender.m_36316_().getName() + " is now teleporting to you."));
		return 1;
	}

	private static int runTpDecline(CommandContext<CommandSourceStack> context) {
		if (!(context.getSource().m_81373_() instanceof ServerPlayer target)) {
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "Only players can use /tpdeny."));
			return 0;
		}
		TpaRequest request = REQUESTS_BY_TARGET.get(target.m_20148_());
		if (request == null) {
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "You do not have a pending /tpa request."));
			return 0;
		}
		removeRequest(request);
		// Declining works even if the sender is offline; they are only messaged when found.
		ServerPlayer sender = target.m_20194_() != null ? target.m_20194_().m_6846_().m_11259_(request.senderId) : null;
		context.getSource().m_288197_(() -> AdminMessages.warn("TPA", TPA_COLOR, "Declined the teleport request."), false);
		if (sender != null) {
			sender.m_213846_(AdminMessages.error("TPA", TPA_COLOR, target.m_36316_().getName() + " declined your teleport request."));
		}
		return 1;
	}

	/**
	 * The setter clamps negatives and marks the data for saving, so the value outlasts restarts;
	 * passing true, unlike the player commands, lets the feedback reach other operators.
	 */
	private static int runSetWarmup(CommandContext<CommandSourceStack> context) {
		int seconds = IntegerArgumentType.getInteger(context, "seconds");
		TpaSettingsData settings = TpaSettingsData.get(context.getSource().m_81377_());
		settings.setWarmupSeconds(seconds);
		context.getSource().m_288197_(() -> AdminMessages.success("TPA", TPA_COLOR, "Set /tpa warmup to " + formatDuration(seconds) + "."), true);
		return 1;
	}

	/**
	 * A new cooldown length affects only requests sent afterwards, because each player's end tick
	 * is fixed when startCooldown runs.
	 */
	private static int runSetCooldown(CommandContext<CommandSourceStack> context) {
		int seconds = IntegerArgumentType.getInteger(context, "seconds");
		TpaSettingsData settings = TpaSettingsData.get(context.getSource().m_81377_());
		settings.setCooldownSeconds(seconds);
		context.getSource().m_288197_(() -> AdminMessages.success("TPA", TPA_COLOR, "Set /tpa cooldown to " + formatDuration(seconds) + "."), true);
		return 1;
	}

	/**
	 * Clears only the calling player's own cooldown; the permission check sits on the command
	 * registration.
	 */
	private static int runResetCooldown(CommandContext<CommandSourceStack> context) {
		if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) {
			context.getSource().m_81352_(AdminMessages.error("TPA", TPA_COLOR, "Only players can use /tparesetcooldown."));
			return 0;
		}
		clearCooldown(player);
		context.getSource().m_288197_(() -> AdminMessages.success("TPA", TPA_COLOR, "Your /tpa cooldown has been reset."), false);
		return 1;
	}

	/**
	 * Removes both directions of one request; callers pass a request taken from
	 * REQUESTS_BY_TARGET.
	 */
	private static void removeRequest(TpaRequest request) {
		REQUESTS_BY_TARGET.remove(request.targetId);
		OUTGOING_BY_SENDER.remove(request.senderId);
	}

	/**
	 * Drops a request addressed to player from both maps and warns its sender if still online.
	 */
	private static void cancelIncomingRequest(ServerPlayer player, UUID playerId, String senderMessage) {
		TpaRequest incoming = REQUESTS_BY_TARGET.remove(playerId);
		if (incoming == null) {
			return;
		}
		OUTGOING_BY_SENDER.remove(incoming.senderId);
		ServerPlayer sender = player.m_20194_() != null ? player.m_20194_().m_6846_().m_11259_(incoming.senderId) : null;
		if (sender != null) {
			sender.m_213846_(AdminMessages.warn("TPA", TPA_COLOR, senderMessage));
		}
	}

	/**
	 * The target's entry is removed only if its sender is this player, so a request another player
	 * made to the same target is not dropped.
	 */
	private static void cancelOutgoingRequest(ServerPlayer player, UUID playerId, String targetMessage) {
		UUID targetId = OUTGOING_BY_SENDER.remove(playerId);
		if (targetId == null) {
			return;
		}
		TpaRequest outgoing = REQUESTS_BY_TARGET.get(targetId);
		if (outgoing != null && outgoing.senderId.equals(playerId)) {
			REQUESTS_BY_TARGET.remove(targetId);
			ServerPlayer target = player.m_20194_() != null ? player.m_20194_().m_6846_().m_11259_(targetId) : null;
			if (target != null) {
				target.m_213846_(AdminMessages.warn("TPA", TPA_COLOR, targetMessage));
			}
		}
	}

	/**
	 * Returns quietly when there is no warmup, so it can be called unconditionally on death and
	 * logout.
	 */
	private static void cancelPendingTeleportAsSender(ServerPlayer player, UUID senderId) {
		if (PENDING_TELEPORTS.remove(senderId) != null) {
			player.m_213846_(AdminMessages.warn("TPA", TPA_COLOR, "Your pending teleport was canceled."));
		}
	}

	private static void cancelPendingTeleportsTargeting(ServerPlayer player, UUID targetId, String senderMessage) {
		// An explicit iterator allows removing entries during the walk without a
		// ConcurrentModificationException; several senders may be warming up toward one target,
		// and every one of them is canceled.
		Iterator<Map.Entry<UUID, PendingTeleport>> iterator = PENDING_TELEPORTS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingTeleport> entry = iterator.next();
			PendingTeleport pending = entry.getValue();
			if (!pending.targetId.equals(targetId)) {
				continue;
			}
			ServerPlayer sender = player.m_20194_() != null ? player.m_20194_().m_6846_().m_11259_(pending.senderId) : null;
			if (sender != null) {
				sender.m_213846_(AdminMessages.warn("TPA", TPA_COLOR, senderMessage));
			}
			iterator.remove();
		}
	}

	private static long getCooldownEnd(ServerPlayer player) {
		// A missing compound or key reads as 0, so a player who never used /tpa has no cooldown.
		CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		return persisted.m_128454_(KEY_COOLDOWN_END);
	}

	private static void startCooldown(ServerPlayer player) {
		long cooldownTicks = TpaSettingsData.get(player.m_20194_()).getCooldownTicks();
		// The compound may be a fresh one not yet attached, so it is written back after the key is
		// set; the end is the current game tick plus cooldown ticks, e.g. 1000 + 600 for 30
		// seconds.
		CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		persisted.m_128356_(KEY_COOLDOWN_END, getServerTicks(player) + cooldownTicks);
		player.getPersistentData().m_128365_("PlayerPersisted", persisted);
	}

	private static void clearCooldown(ServerPlayer player) {
		CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		// Writing 0 gives the same result in getCooldownEnd as a value that was never set.
		persisted.m_128356_(KEY_COOLDOWN_END, 0L);
		player.getPersistentData().m_128365_("PlayerPersisted", persisted);
	}

	private static long getServerTicks(ServerPlayer player) {
		// One clock, the server's main level game time, serves warmups and cooldowns; 0 is
		// returned when no server or main level is available.
		if (player.m_20194_() == null || player.m_20194_().m_129783_() == null) {
			return 0L;
		}
		return player.m_20194_().m_129783_().m_46467_();
	}

	/**
	 * Example: 125 gives "2 minutes 5 seconds", 60 gives "1 minute", 1 gives "1 second"; zero or
	 * negative gives "0 seconds".
	 */
	private static String formatDuration(int totalSeconds) {
		if (totalSeconds <= 0) {
			return "0 seconds";
		}
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		if (minutes > 0 && seconds > 0) {
			return minutes + (minutes == 1 ? " minute " : " minutes ") + seconds + (seconds == 1 ? " second" : " seconds");
		}
		if (minutes > 0) {
			return minutes + (minutes == 1 ? " minute" : " minutes");
		}
		return seconds + (seconds == 1 ? " second" : " seconds");
	}
}
