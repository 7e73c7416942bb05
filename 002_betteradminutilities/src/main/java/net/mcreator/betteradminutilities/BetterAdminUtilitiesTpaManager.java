/*
 * Runs a player-to-player teleport request system on the server: a sender issues /tpa, the target
 * accepts or declines, and an accepted request either teleports at once or starts a warmup. During
 * the warmup the sender must stay still, stay in the same dimension and stay out of combat, and
 * the per-tick handler enforces this. All state lives in static maps keyed by player UUID and is
 * shared by every command and event handler. Operators can tune the warmup, cooldown and combat
 * timer, and these are stored in a properties file that is read lazily through ensureLoaded. The
 * per-player cooldown is kept in persistent player data so it survives death.
 */
package net.mcreator.betteradminutilities;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BetterAdminUtilitiesTpaManager {
	private static final String MODID = "betteradminutilities";
	/**
	 * Settings live in a folder named after the mod id under the game's config directory.
	 */
	private static final Path CONFIG_FOLDER = FMLPaths.CONFIGDIR.get().resolve(MODID);
	private static final Path TPA_SETTINGS_FILE = CONFIG_FOLDER.resolve("tpa_settings.properties");
	/**
	 * Key inside the player's "PlayerPersisted" compound; its value is the server tick at which
	 * the /tpa cooldown ends, and 0 means no cooldown.
	 */
	private static final String KEY_COOLDOWN_END = "betteradminutilities_tpa_cooldown_end";
	/**
	 * Squared distance, so a warmup is canceled once the sender drifts more than 0.1 blocks from
	 * the starting point (0.1 × 0.1 = 0.01).
	 */
	private static final double MOVE_TOLERANCE_SQR = 0.01D;
	/**
	 * Set by ensureLoaded after its first run, even when reading the file fails, so the file is
	 * not retried on every command; runReloadSettings clears it to force a reread.
	 */
	private static boolean settingsLoaded = false;
	/**
	 * These defaults match the fallbacks in loadSettings and are what saveSettings writes when no
	 * settings file exists yet.
	 */
	private static int warmupSeconds = 10;
	private static int cooldownSeconds = 30;
	private static int combatTimerSeconds = 30;
	private static boolean tagAttackerInCombat = true;
	/**
	 * Command names that onCommand blocks for sources without level-2 permission, compared against
	 * the lowercased first word of the typed command.
	 */
	private static final Set<String> ADMIN_COMMAND_ROOTS = new HashSet<>();
	/**
	 * Incoming requests: target UUID to a map of sender UUID to request. A target can hold several
	 * requests at once, one per sender.
	 */
	private static final Map<UUID, Map<UUID, TpaRequest>> REQUESTS_BY_TARGET = new HashMap<>();
	/**
	 * Mirror of REQUESTS_BY_TARGET keyed by sender; runTpa refuses a second request while an entry
	 * exists, so each sender has at most one outgoing request. removeRequest keeps the two maps in
	 * step.
	 */
	private static final Map<UUID, UUID> OUTGOING_BY_SENDER = new HashMap<>();
	/**
	 * Accepted requests that are in warmup, keyed by sender; onPlayerTick finishes or cancels each
	 * one.
	 */
	private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
	/**
	 * Server tick at which each player's combat tag expires; entries are dropped lazily by
	 * isCombatTagged or when the player logs out.
	 */
	private static final Map<UUID, Long> COMBAT_END_TICKS = new HashMap<>();

	static {
		// This list covers commands registered elsewhere as well as the /tpa admin commands below,
		// which also carry their own permission requirement.
		ADMIN_COMMAND_ROOTS.add("fly");
		ADMIN_COMMAND_ROOTS.add("feed");
		ADMIN_COMMAND_ROOTS.add("heal");
		ADMIN_COMMAND_ROOTS.add("speed");
		ADMIN_COMMAND_ROOTS.add("pvp");
		ADMIN_COMMAND_ROOTS.add("randomtp");
		ADMIN_COMMAND_ROOTS.add("hide");
		ADMIN_COMMAND_ROOTS.add("freeze");
		ADMIN_COMMAND_ROOTS.add("unfreeze");
		ADMIN_COMMAND_ROOTS.add("clearlag");
		ADMIN_COMMAND_ROOTS.add("betteradminutilities");
		ADMIN_COMMAND_ROOTS.add("tparesetcooldown");
		ADMIN_COMMAND_ROOTS.add("tpasetwarmup");
		ADMIN_COMMAND_ROOTS.add("tpasetcooldown");
		ADMIN_COMMAND_ROOTS.add("tpasetcombattimer");
		ADMIN_COMMAND_ROOTS.add("tpareloadsettings");
	}

	/**
	 * Holds only static members and is never instantiated.
	 */
	private BetterAdminUtilitiesTpaManager() {
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// /tpa takes exactly one player argument; a bare /tpa has no executes and so is not
		// accepted.
		event.getDispatcher().register(Commands.m_82127_("tpa")
				.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(BetterAdminUtilitiesTpaManager::runTpa)));

		// A bare /tpaccept picks the newest incoming request, and /tpaccept <player> picks the one
		// from that sender; /tpadecline below follows the same pattern.
		event.getDispatcher().register(Commands.m_82127_("tpaccept").executes(BetterAdminUtilitiesTpaManager::runTpAcceptAny)
				.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(BetterAdminUtilitiesTpaManager::runTpAcceptSpecific)));

		event.getDispatcher().register(Commands.m_82127_("tpadecline").executes(BetterAdminUtilitiesTpaManager::runTpDeclineAny)
				.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(BetterAdminUtilitiesTpaManager::runTpDeclineSpecific)));

		// The admin commands below need permission level 2. The integer bounds on their arguments
		// match the ranges that loadSettings clamps to, so a value set by command survives a
		// reload unchanged.
		event.getDispatcher().register(Commands.m_82127_("tparesetcooldown").requires(source -> source.m_6761_(2))
				.executes(BetterAdminUtilitiesTpaManager::runResetCooldownSelf)
				.then(Commands.m_82129_("player", EntityArgument.m_91466_())
						.executes(BetterAdminUtilitiesTpaManager::runResetCooldownTarget)));

		event.getDispatcher().register(Commands.m_82127_("tpasetwarmup").requires(source -> source.m_6761_(2))
				.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
						.executes(BetterAdminUtilitiesTpaManager::runSetWarmup)));

		event.getDispatcher().register(Commands.m_82127_("tpasetcooldown").requires(source -> source.m_6761_(2))
				.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 86400))
						.executes(BetterAdminUtilitiesTpaManager::runSetCooldown)));

		event.getDispatcher().register(Commands.m_82127_("tpasetcombattimer").requires(source -> source.m_6761_(2))
				.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
						.executes(BetterAdminUtilitiesTpaManager::runSetCombatTimer)));

		event.getDispatcher().register(Commands.m_82127_("tpareloadsettings").requires(source -> source.m_6761_(2))
				.executes(BetterAdminUtilitiesTpaManager::runReloadSettings));
	}

	@SubscribeEvent
	public static void onCommand(CommandEvent event) {
		// Sources that pass the level-2 check are never blocked, whatever they type.
		CommandSourceStack source = event.getParseResults().getContext().getSource();
		if (source.m_6761_(2)) {
			return;
		}

		// Cancelling the event stops the command from running, and the source gets an explanation
		// instead. For example, "/Fly on" gives the root "fly", which is in the set.
		String root = getCommandRoot(event.getParseResults().getReader().getString());
		if (!ADMIN_COMMAND_ROOTS.contains(root)) {
			return;
		}

		event.setCanceled(true);
		source.m_81352_(errorMessage("Only operators can use /" + root + "."));
	}

	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		// Only hits on a player by another player tag anyone; damage from mobs, the environment or
		// from oneself leaves both tags alone.
		if (!(event.getEntity() instanceof ServerPlayer victim)) {
			return;
		}
		if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
			return;
		}
		if (attacker.m_20148_().equals(victim.m_20148_())) {
			return;
		}
		// The timer may be read before any command has run, so the settings are loaded here first.
		ensureLoaded();
		if (combatTimerSeconds <= 0) {
			return;
		}
		// Seconds become ticks at 20 per second; with the default 30 the tag lasts 600 ticks. A
		// new hit resets the end tick rather than adding to it.
		long endTick = getServerTicks(victim) + combatTimerSeconds * 20L;
		COMBAT_END_TICKS.put(victim.m_20148_(), endTick);
		// The attacker gets the same end tick, so both players are blocked from /tpa for the same
		// window.
		if (tagAttackerInCombat) {
			COMBAT_END_TICKS.put(attacker.m_20148_(), endTick);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// The tick event fires both before and after a player's update; handling only the END
		// phase runs the checks once per tick, on the position after movement.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		if (!(event.player instanceof ServerPlayer sender)) {
			return;
		}
		PendingTeleport pending = PENDING_TELEPORTS.get(sender.m_20148_());
		if (pending == null) {
			return;
		}

		// The checks run in a fixed order: combat, then dimension, then movement, then whether the
		// target is online. The first one that fails removes the warmup and names that reason to
		// the sender.
		if (isCombatTagged(sender)) {
			PENDING_TELEPORTS.remove(sender.m_20148_());
			sender.m_213846_(errorMessage("/tpa canceled because you entered combat."));
			return;
		}

		if (!sender.m_9236_().m_46472_().equals(pending.startDimension)) {
			PENDING_TELEPORTS.remove(sender.m_20148_());
			sender.m_213846_(errorMessage("/tpa canceled because you changed dimension."));
			return;
		}

		// Distance is measured from where the sender stood when the request was accepted, not from
		// the previous tick, so slow creeping still adds up to a cancel.
		double dx = sender.m_20185_() - pending.startX;
		double dy = sender.m_20186_() - pending.startY;
		double dz = sender.m_20189_() - pending.startZ;
		if ((dx * dx + dy * dy + dz * dz) > MOVE_TOLERANCE_SQR) {
			PENDING_TELEPORTS.remove(sender.m_20148_());
			sender.m_213846_(errorMessage("/tpa canceled because you moved."));
			return;
		}

		// The target is looked up by UUID on every tick, so the teleport goes to the target's
		// current position at the moment the warmup ends.
		ServerPlayer target = sender.m_20194_() != null ? sender.m_20194_().m_6846_().m_11259_(pending.targetId) : null;
		if (target == null) {
			PENDING_TELEPORTS.remove(sender.m_20148_());
			sender.m_213846_(errorMessage("/tpa canceled because the target is no longer online."));
			return;
		}

		long now = getServerTicks(sender);
		long ticksLeft = pending.finishTick - now;
		if (ticksLeft > 0L) {
			// Ticks left round up to whole seconds: 199 ticks gives ceil(9.95) = 10.
			// lastCountdownSecond starts at warmupSeconds, which acceptRequest already announced,
			// so with a 10 s warmup the first message here is "9", at 180 ticks left.
			int secondsLeft = (int) Math.ceil(ticksLeft / 20.0D);
			if (secondsLeft < pending.lastCountdownSecond) {
				pending.lastCountdownSecond = secondsLeft;
				sender.m_213846_(countdownMessage(secondsLeft));
			}
			return;
		}

		// The entry is removed before teleporting, so the teleport cannot run twice for the same
		// warmup.
		PENDING_TELEPORTS.remove(sender.m_20148_());
		sender.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
		sender.m_213846_(successMessage("Teleported to " + target.m_36316_().getName() + "."));
		target.m_213846_(infoMessage(sender.m_36316_().getName() + " teleported to you."));
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		UUID id = player.m_20148_();
		// A death cancels the player's own warmup and their outgoing request. Requests sent to the
		// dead player stay open; the given text goes to the target of the outgoing request.
		cancelPendingTeleportAsSender(id);
		cancelOutgoingRequest(player, id, "Your /tpa request was canceled because you died.");
	}

	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		UUID id = player.m_20148_();
		// On logout all four kinds of link are cut: requests sent to this player (their senders
		// are told), this player's own request (its target is told), this player's warmup, and
		// warmups by others heading to this player. The last are removed without a message to
		// their senders.
		cancelIncomingRequests(player, id, player.m_36316_().getName() + " went offline. Your /tpa request was canceled.");
		cancelOutgoingRequest(player, id, player.m_36316_().getName() + "'s /tpa request was canceled because they went offline.");
		cancelPendingTeleportAsSender(id);
		cancelPendingTeleportsTargeting(id);
		COMBAT_END_TICKS.remove(id);
	}

	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		// Only respawn after death matters here. The "PlayerPersisted" compound, which holds the
		// /tpa cooldown end, is carried over to the new player entity so that dying does not clear
		// the cooldown.
		if (!event.isWasDeath()) {
			return;
		}
		CompoundTag oldData = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted").m_6426_();
		event.getEntity().getPersistentData().m_128365_("PlayerPersisted", oldData);
	}

	private static int runTpa(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ensureLoaded();
		// Console and non-player sources are rejected because a request needs a sender UUID and a
		// position.
		if (!(context.getSource().m_81373_() instanceof ServerPlayer sender)) {
			context.getSource().m_81352_(errorMessage("Only players can use /tpa."));
			return 0;
		}

		if (isCombatTagged(sender)) {
			context.getSource().m_81352_(errorMessage("You cannot use /tpa while in combat. Wait " + formatDuration(getCombatSecondsLeft(sender)) + "."));
			return 0;
		}

		// The argument lookup throws CommandSyntaxException when no matching player is found, and
		// Brigadier reports that as a command error.
		ServerPlayer target = EntityArgument.m_91474_(context, "player");
		if (sender.m_20148_().equals(target.m_20148_())) {
			context.getSource().m_81352_(errorMessage("You cannot send a /tpa request to yourself."));
			return 0;
		}

		// A sender still in warmup from an earlier accepted request cannot start another request.
		if (PENDING_TELEPORTS.containsKey(sender.m_20148_())) {
			context.getSource().m_81352_(warnMessage("You are already in a teleport warmup."));
			return 0;
		}

		if (OUTGOING_BY_SENDER.containsKey(sender.m_20148_())) {
			context.getSource().m_81352_(warnMessage("You already have a pending /tpa request."));
			return 0;
		}

		long now = getServerTicks(sender);
		long cooldownEnd = getCooldownEnd(sender);
		if (cooldownEnd > now) {
			// Remaining ticks round up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2
			// seconds, so the player is never told 0 while still blocked.
			long secondsLeft = (cooldownEnd - now + 19L) / 20L;
			context.getSource().m_81352_(warnMessage("You must wait " + formatDuration((int) secondsLeft) + " before using /tpa again."));
			return 0;
		}

		TpaRequest request = new TpaRequest(sender.m_20148_(), target.m_20148_(), sender.m_36316_().getName(), now);
		// Sending again to the same target is stopped by the OUTGOING_BY_SENDER check above, so
		// put never replaces a live request here. The request is stored under the target's map and
		// mirrored in OUTGOING_BY_SENDER.
		REQUESTS_BY_TARGET.computeIfAbsent(target.m_20148_(), ignored -> new HashMap<>()).put(sender.m_20148_(), request);
		OUTGOING_BY_SENDER.put(sender.m_20148_(), target.m_20148_());

		// The cooldown starts when the request is sent, not when a teleport happens, so declined
		// or canceled requests still use it up.
		startCooldown(sender);

		context.getSource().m_288197_(() -> successMessage("Sent a teleport request to " + target.m_36316_().getName() + "."), false);
		target.m_213846_(infoMessage(sender.m_36316_().getName() + " wants to teleport to you. Use /tpaccept, /tpaccept " + sender.m_36316_().getName() + ", /tpadecline, or /tpadecline " + sender.m_36316_().getName() + "."));
		return 1;
	}

	private static int runTpAcceptAny(CommandContext<CommandSourceStack> context) {
		ensureLoaded();
		if (!(context.getSource().m_81373_() instanceof ServerPlayer target)) {
			context.getSource().m_81352_(errorMessage("Only players can use /tpaccept."));
			return 0;
		}

		// When several players have sent requests, the one with the highest creation tick is
		// picked.
		TpaRequest request = getLatestIncomingRequest(target.m_20148_());
		if (request == null) {
			context.getSource().m_81352_(errorMessage("You do not have a pending /tpa request."));
			return 0;
		}

		return acceptRequest(context, target, request);
	}

	private static int runTpAcceptSpecific(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ensureLoaded();
		if (!(context.getSource().m_81373_() instanceof ServerPlayer target)) {
			context.getSource().m_81352_(errorMessage("Only players can use /tpaccept <player>."));
			return 0;
		}

		ServerPlayer sender = EntityArgument.m_91474_(context, "player");
		TpaRequest request = getIncomingRequest(target.m_20148_(), sender.m_20148_());
		if (request == null) {
			context.getSource().m_81352_(errorMessage("You do not have a pending /tpa request from " + sender.m_36316_().getName() + "."));
			return 0;
		}

		return acceptRequest(context, target, request);
	}

	private static int acceptRequest(CommandContext<CommandSourceStack> context, ServerPlayer target, TpaRequest request) {
		// Both players are checked for combat; the target is checked first, before the sender's
		// online status.
		if (isCombatTagged(target)) {
			context.getSource().m_81352_(errorMessage("You cannot use /tpaccept while in combat. Wait " + formatDuration(getCombatSecondsLeft(target)) + "."));
			return 0;
		}

		// A sender who is offline leaves a stale request behind, so it is removed here before the
		// error is reported.
		ServerPlayer sender = target.m_20194_() != null ? target.m_20194_().m_6846_().m_11259_(request.senderId) : null;
		if (sender == null) {
			removeRequest(request);
			context.getSource().m_81352_(errorMessage("The requesting player is no longer online."));
			return 0;
		}

		// When the sender is in combat the request is kept, so the target can try /tpaccept again
		// once the tag expires.
		if (isCombatTagged(sender)) {
			context.getSource().m_81352_(errorMessage(sender.m_36316_().getName() + " is currently in combat."));
			sender.m_213846_(errorMessage("Your /tpa request could not be accepted because you are in combat."));
			return 0;
		}

		// The request is removed before the teleport or warmup starts, so it cannot be accepted a
		// second time.
		removeRequest(request);

		// With warmupSeconds at 0 the teleport happens at once and no PendingTeleport is created.
		long warmupTicks = Math.max(0, warmupSeconds) * 20L;
		if (warmupTicks <= 0L) {
			sender.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
			context.getSource().m_288197_(() -> successMessage("Accepted " + sender.m_36316_().getName() + "'s teleport request."), false);
			sender.m_213846_(successMessage(target.m_36316_().getName() + " accepted your teleport request."));
			sender.m_213846_(successMessage("Teleported to " + target.m_36316_().getName() + "."));
			target.m_213846_(infoMessage(sender.m_36316_().getName() + " teleported to you."));
			return 1;
		}

		//if not instant send
		PENDING_TELEPORTS.put(sender.m_20148_(), new PendingTeleport(sender.m_20148_(), target.m_20148_(), sender.m_20185_(), sender.m_20186_(), sender.m_20189_(), sender.m_9236_().m_46472_(), getServerTicks(target) + warmupTicks, warmupSeconds));

		// The warmup's finish tick is the target's server tick plus the warmup ticks. The first
		// countdown number is sent here and matches the initial lastCountdownSecond, so the tick
		// handler starts with the next lower second.
		context.getSource().m_288197_(() -> successMessage("Accepted " + sender.m_36316_().getName() + "'s teleport request."), false);
		sender.m_213846_(successMessage(target.m_36316_().getName() + " accepted your teleport request."));
		sender.m_213846_(infoMessage("Stand still for " + formatDuration(warmupSeconds) + " to teleport."));
		sender.m_213846_(countdownMessage(warmupSeconds));
		target.m_213846_(infoMessage(sender.m_36316_().getName() + " is now teleporting to you."));
		return 1;
	}

	private static int runTpDeclineAny(CommandContext<CommandSourceStack> context) {
		ensureLoaded();
		if (!(context.getSource().m_81373_() instanceof ServerPlayer target)) {
			context.getSource().m_81352_(errorMessage("Only players can use /tpadecline."));
			return 0;
		}

		// Declining also targets the newest request when no player is named.
		TpaRequest request = getLatestIncomingRequest(target.m_20148_());
		if (request == null) {
			context.getSource().m_81352_(errorMessage("You do not have a pending /tpa request."));
			return 0;
		}

		return declineRequest(context, target, request);
	}

	private static int runTpDeclineSpecific(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ensureLoaded();
		if (!(context.getSource().m_81373_() instanceof ServerPlayer target)) {
			context.getSource().m_81352_(errorMessage("Only players can use /tpadecline <player>."));
			return 0;
		}

		ServerPlayer sender = EntityArgument.m_91474_(context, "player");
		TpaRequest request = getIncomingRequest(target.m_20148_(), sender.m_20148_());
		if (request == null) {
			context.getSource().m_81352_(errorMessage("You do not have a pending /tpa request from " + sender.m_36316_().getName() + "."));
			return 0;
		}

		return declineRequest(context, target, request);
	}

	private static int declineRequest(CommandContext<CommandSourceStack> context, ServerPlayer target, TpaRequest request) {
		// The decline goes through even when the sender is offline. The stored senderName is used
		// for the confirmation because the sender may no longer be looked up.
		removeRequest(request);
		context.getSource().m_288197_(() -> warnMessage("Declined the teleport request from " + request.senderName + "."), false);
		ServerPlayer sender = target.m_20194_() != null ? target.m_20194_().m_6846_().m_11259_(request.senderId) : null;
		if (sender != null) {
			sender.m_213846_(errorMessage(target.m_36316_().getName() + " declined your teleport request."));
		}
		return 1;
	}

	private static int runResetCooldownSelf(CommandContext<CommandSourceStack> context) {
		// The self form needs a player source; the console must name a player.
		if (!(context.getSource().m_81373_() instanceof ServerPlayer p)) {
			context.getSource().m_81352_(errorMessage("Only players can use /tparesetcooldown without a target."));
			return 0;
		}
		// Setting the stored end to 0 means any current tick (0 or more) is past it, so the next
		// /tpa is allowed.
		clearCooldown(p);
		context.getSource().m_288197_(() -> successMessage("Your /tpa cooldown has been reset."), true);
		return 1;
	}

	private static int runResetCooldownTarget(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer target = EntityArgument.m_91474_(context, "player");
		clearCooldown(target);
		context.getSource().m_288197_(() -> successMessage("Reset /tpa cooldown for " + target.m_36316_().getName() + "."), true);
		return 1;
	}

	/**
	 * Each setter writes the whole settings file at once, including the values that did not
	 * change, so the file always holds the current in-memory values.
	 */
	private static int runSetWarmup(CommandContext<CommandSourceStack> context) {
		ensureLoaded();
		// Brigadier has already checked the range, so no clamping is needed here.
		warmupSeconds = IntegerArgumentType.getInteger(context, "seconds");
		saveSettings();
		context.getSource().m_288197_(() -> successMessage("Set /tpa warmup to " + formatDuration(warmupSeconds) + "."), true);
		return 1;
	}

	private static int runSetCooldown(CommandContext<CommandSourceStack> context) {
		ensureLoaded();
		cooldownSeconds = IntegerArgumentType.getInteger(context, "seconds");
		saveSettings();
		context.getSource().m_288197_(() -> successMessage("Set /tpa cooldown to " + formatDuration(cooldownSeconds) + "."), true);
		return 1;
	}

	private static int runSetCombatTimer(CommandContext<CommandSourceStack> context) {
		ensureLoaded();
		combatTimerSeconds = IntegerArgumentType.getInteger(context, "seconds");
		saveSettings();
		context.getSource().m_288197_(() -> successMessage("Set /tpa combat timer to " + formatDuration(combatTimerSeconds) + "."), true);
		return 1;
	}

	private static int runReloadSettings(CommandContext<CommandSourceStack> context) {
		// Clearing the flag makes ensureLoaded read the file again. Values changed by hand in the
		// file take effect, and any out-of-range value is clamped.
		settingsLoaded = false;
		ensureLoaded();
		context.getSource().m_288197_(() -> successMessage("Reloaded /tpa settings."), true);
		return 1;
	}

	private static void ensureLoaded() {
		if (settingsLoaded) {
			return;
		}
		try {
			// When no file exists yet, the current in-memory values (the defaults on first run)
			// are written out first, so later loads and manual edits have a file to work with.
			Files.createDirectories(CONFIG_FOLDER);
			if (!Files.exists(TPA_SETTINGS_FILE)) {
				saveSettings();
			}
			loadSettings();
			settingsLoaded = true;
		} catch (IOException exception) {
			// A failure keeps the current values and still counts as loaded, so the failing file
			// access is not repeated on every command.
			settingsLoaded = true;
		}
	}

	private static void loadSettings() {
		Properties p = new Properties();
		try {
			// A missing file leaves the Properties empty, so every setting falls back to its
			// default below.
			if (Files.exists(TPA_SETTINGS_FILE)) {
				try (var reader = Files.newBufferedReader(TPA_SETTINGS_FILE, StandardCharsets.UTF_8)) {
					p.load(reader);
				}
			}
			// Each number is clamped to the same range the matching command allows; for example,
			// warmupSeconds=5000 loads as 3600.
			warmupSeconds = parseInt(p.getProperty("warmupSeconds"), 10, 0, 3600);
			cooldownSeconds = parseInt(p.getProperty("cooldownSeconds"), 30, 0, 86400);
			combatTimerSeconds = parseInt(p.getProperty("combatTimerSeconds"), 30, 0, 3600);
			// Only a case-insensitive "true" turns the flag on; any other text, such as "yes",
			// turns it off, and only a missing key gives the default true.
			tagAttackerInCombat = Boolean.parseBoolean(p.getProperty("tagAttackerInCombat", "true"));
		} catch (IOException exception) {
		}
	}

	private static void saveSettings() {
		try {
			Files.createDirectories(CONFIG_FOLDER);
			Properties p = new Properties();
			p.setProperty("warmupSeconds", Integer.toString(warmupSeconds));
			p.setProperty("cooldownSeconds", Integer.toString(cooldownSeconds));
			p.setProperty("combatTimerSeconds", Integer.toString(combatTimerSeconds));
			p.setProperty("tagAttackerInCombat", Boolean.toString(tagAttackerInCombat));
			// The writer replaces the whole file. An IOException is ignored and the in-memory
			// values stay in effect.
			try (var writer = Files.newBufferedWriter(TPA_SETTINGS_FILE, StandardCharsets.UTF_8)) {
				p.store(writer, "BetterAdminUtilities TPA settings");
			}
		} catch (IOException exception) {
		}
	}

	private static int parseInt(String raw, int fallback, int min, int max) {
		try {
			// A null or non-numeric value makes parseInt throw, which gives the fallback; a number
			// out of range is clamped instead. For example, ("-3", 10, 0, 3600) returns 0 and
			// (null, 10, 0, 3600) returns 10.
			int value = Integer.parseInt(raw);
			return Math.max(min, Math.min(max, value));
		} catch (Exception ignored) {
			return fallback;
		}
	}

	private static TpaRequest getLatestIncomingRequest(UUID targetId) {
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(targetId);
		if (incoming == null || incoming.isEmpty()) {
			return null;
		}
		TpaRequest latest = null;
		for (TpaRequest request : incoming.values()) {
			// The strict comparison keeps the first request seen when two share a creation tick,
			// and HashMap does not fix which one comes first.
			if (latest == null || request.createdTick > latest.createdTick) {
				latest = request;
			}
		}
		return latest;
	}

	private static TpaRequest getIncomingRequest(UUID targetId, UUID senderId) {
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(targetId);
		return incoming == null ? null : incoming.get(senderId);
	}

	/**
	 * Removes the request from both maps and drops a target's inner map once it is empty, so
	 * REQUESTS_BY_TARGET has no empty entries.
	 */
	private static void removeRequest(TpaRequest request) {
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(request.targetId);
		if (incoming != null) {
			incoming.remove(request.senderId);
			if (incoming.isEmpty()) {
				REQUESTS_BY_TARGET.remove(request.targetId);
			}
		}
		OUTGOING_BY_SENDER.remove(request.senderId);
	}

	private static void cancelIncomingRequests(ServerPlayer player, UUID playerId, String senderMessage) {
		// Removing the whole inner map at once cancels every request aimed at this player, and
		// each sender's mirror entry is cleared with it.
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.remove(playerId);
		if (incoming == null) {
			return;
		}
		for (TpaRequest request : incoming.values()) {
			OUTGOING_BY_SENDER.remove(request.senderId);
			ServerPlayer sender = player.m_20194_() != null ? player.m_20194_().m_6846_().m_11259_(request.senderId) : null;
			if (sender != null) {
				sender.m_213846_(warnMessage(senderMessage));
			}
		}
	}

	private static void cancelOutgoingRequest(ServerPlayer player, UUID playerId, String targetMessage) {
		// The mirror entry is removed first. If the target's map or the request itself is missing,
		// the method stops quietly and sends no message.
		UUID targetId = OUTGOING_BY_SENDER.remove(playerId);
		if (targetId == null) {
			return;
		}
		Map<UUID, TpaRequest> incoming = REQUESTS_BY_TARGET.get(targetId);
		if (incoming == null) {
			return;
		}
		TpaRequest request = incoming.remove(playerId);
		if (incoming.isEmpty()) {
			REQUESTS_BY_TARGET.remove(targetId);
		}
		if (request == null) {
			return;
		}
		ServerPlayer target = player.m_20194_() != null ? player.m_20194_().m_6846_().m_11259_(targetId) : null;
		if (target != null) {
			target.m_213846_(warnMessage(targetMessage));
		}
	}

	private static void cancelPendingTeleportAsSender(UUID senderId) {
		PENDING_TELEPORTS.remove(senderId);
	}

	private static void cancelPendingTeleportsTargeting(UUID targetId) {
		// The iterator's remove is used so entries can be dropped while the map is being walked;
		// warmups are keyed by sender, so a scan is needed to find those aimed at one target.
		Iterator<Map.Entry<UUID, PendingTeleport>> it = PENDING_TELEPORTS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, PendingTeleport> entry = it.next();
			if (entry.getValue().targetId.equals(targetId)) {
				it.remove();
			}
		}
	}

	private static boolean isCombatTagged(ServerPlayer player) {
		// With the combat timer set to 0, no player counts as tagged, even if an end tick is still
		// stored.
		if (combatTimerSeconds <= 0) {
			return false;
		}
		long now = getServerTicks(player);
		long endTick = COMBAT_END_TICKS.getOrDefault(player.m_20148_(), 0L);
		// A missing entry reads as end tick 0. An expired entry is deleted here, which keeps
		// COMBAT_END_TICKS from growing with old tags.
		if (endTick <= now) {
			COMBAT_END_TICKS.remove(player.m_20148_());
			return false;
		}
		return true;
	}

	private static int getCombatSecondsLeft(ServerPlayer player) {
		long now = getServerTicks(player);
		long endTick = COMBAT_END_TICKS.getOrDefault(player.m_20148_(), 0L);
		if (endTick <= now) {
			return 0;
		}
		// Rounds up the same way as the cooldown: 1 to 20 ticks left shows as 1 second.
		return (int) ((endTick - now + 19L) / 20L);
	}

	private static long getCooldownEnd(ServerPlayer player) {
		// The cooldown sits inside the "PlayerPersisted" compound, which onPlayerClone carries
		// over on respawn.
		CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		return persisted.m_128454_(KEY_COOLDOWN_END);
	}

	private static void startCooldown(ServerPlayer player) {
		CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		persisted.m_128356_(KEY_COOLDOWN_END, getServerTicks(player) + Math.max(0, cooldownSeconds) * 20L);
		// The compound is stored back under its key so the new end tick ends up in the player's
		// data whether or not the lookup returned the compound already held there.
		player.getPersistentData().m_128365_("PlayerPersisted", persisted);
	}

	private static void clearCooldown(ServerPlayer player) {
		CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		persisted.m_128356_(KEY_COOLDOWN_END, 0L);
		player.getPersistentData().m_128365_("PlayerPersisted", persisted);
	}

	private static long getServerTicks(ServerPlayer player) {
		// All tick comparisons use this one counter, so combat, cooldown and warmup end ticks are
		// in the same units. If the server or its level is absent it returns 0, which makes every
		// stored end tick above 0 count as still ahead.
		return player.m_20194_() != null && player.m_20194_().m_129783_() != null ? player.m_20194_().m_129783_().m_46467_() : 0L;
	}

	private static String getCommandRoot(String raw) {
		if (raw == null) {
			return "";
		}
		// Accepts input with or without a leading slash and keeps only the first word, lowercased:
		// " /Heal me" becomes "heal". A null input gives an empty string, which is in no set.
		String cleaned = raw.trim();
		if (cleaned.startsWith("/")) {
			cleaned = cleaned.substring(1);
		}
		int space = cleaned.indexOf(' ');
		if (space >= 0) {
			cleaned = cleaned.substring(0, space);
		}
		return cleaned.toLowerCase();
	}

	/**
	 * Zero or negative input reads as "0 seconds". For example, 61 gives "1 minute 1 second", 120
	 * gives "2 minutes", and 45 gives "45 seconds".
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

	/**
	 * Builds the "[TPA] " tag that starts every message; the helpers below add colored text after
	 * it.
	 */
	private static MutableComponent prefix() {
		return Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY)
				.m_7220_(Component.m_237113_("TPA").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
				.m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
	}

	private static MutableComponent infoMessage(String text) {
		return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
	}

	private static MutableComponent successMessage(String text) {
		return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GREEN));
	}

	private static MutableComponent warnMessage(String text) {
		return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GOLD));
	}

	private static MutableComponent errorMessage(String text) {
		return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
	}

	/**
	 * Shows the number in bold between gray text, for example "Teleporting in 9... Stand still."
	 */
	private static MutableComponent countdownMessage(int seconds) {
		return prefix().m_7220_(Component.m_237113_("Teleporting in ").m_130940_(ChatFormatting.GRAY))
				.m_7220_(Component.m_237113_(String.valueOf(seconds)).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
				.m_7220_(Component.m_237113_("... Stand still.").m_130940_(ChatFormatting.GRAY));
	}

	/**
	 * One open request from a sender to a target. createdTick is used to choose the newest
	 * request, and senderName keeps the name for messages after the sender goes offline.
	 */
	private static class TpaRequest {
		private final UUID senderId;
		private final UUID targetId;
		private final String senderName;
		private final long createdTick;

		private TpaRequest(UUID senderId, UUID targetId, String senderName, long createdTick) {
			this.senderId = senderId;
			this.targetId = targetId;
			this.senderName = senderName;
			this.createdTick = createdTick;
		}
	}

	/**
	 * One accepted request in warmup. The start position and dimension are the reference for the
	 * cancel checks, finishTick is when the teleport fires, and lastCountdownSecond is the last
	 * second announced, the only field that changes.
	 */
	private static class PendingTeleport {
		private final UUID senderId;
		private final UUID targetId;
		private final double startX;
		private final double startY;
		private final double startZ;
		private final ResourceKey<Level> startDimension;
		private final long finishTick;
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
}
