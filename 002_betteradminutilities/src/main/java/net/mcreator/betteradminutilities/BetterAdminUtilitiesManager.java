/*
 * Registers a set of server commands and a damage listener, and carries out each command against
 * players or loaded entities. Registration binds each literal path to a static handler; most
 * handlers first ask check whether BetterAdminUtilitiesConfig enables their command root, then act
 * and report through the shared successMessage, infoMessage and errorMessage builders. PvP state
 * lives in the static BetterAdminUtilitiesConfig.pvpEnabled field, which the pvp commands write
 * and save and the hurt listener reads after ensureLoaded. The clearlag handlers share remove,
 * which scans every level with an EntityFilter lambda and removes the matches afterwards.
 */
package net.mcreator.betteradminutilities;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Every member is static and the constructor is private, so the class is never instantiated; the
 * annotation subscribes its static listeners on the FORGE bus.
 */
@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BetterAdminUtilitiesManager {

	/**
	 * Base walk value that runSpeed scales; with multiplier 1.0 the written walk values equal this
	 * exactly.
	 */
	private static final double DEFAULT_WALK_SPEED = 0.1D;
	/**
	 * Base fly value that runSpeed scales in the same way as the walk value.
	 */
	private static final float DEFAULT_FLY_SPEED = 0.05F;
	/**
	 * One generator shared by every randomBetween call.
	 */
	private static final Random RANDOM = new Random();

	private BetterAdminUtilitiesManager() {
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Each root below is guarded by the same requires predicate with argument 2, evaluated
		// before any handler runs. The reload and status handlers here never call check, so
		// turning off a command root in the config does not block them.
		event.getDispatcher().register(Commands.m_82127_("betteradminutilities").requires(source -> source.m_6761_(2)).then(Commands.m_82127_("reload").executes(BetterAdminUtilitiesManager::runReload)).then(Commands.m_82127_("status").executes(BetterAdminUtilitiesManager::runStatus)));

		// /fly always needs the "enabled" boolean; without "targets" it acts on the command
		// source, with "targets" on each resolved player.
		event.getDispatcher().register(Commands.m_82127_("fly").requires(source -> source.m_6761_(2)).then(Commands.m_82129_("enabled", BoolArgumentType.bool()).executes(BetterAdminUtilitiesManager::runFlySelf)).then(Commands.m_82129_("targets", EntityArgument.m_91470_()).then(Commands.m_82129_("enabled", BoolArgumentType.bool()).executes(BetterAdminUtilitiesManager::runFlyTargets))));
		event.getDispatcher().register(Commands.m_82127_("feed").requires(source -> source.m_6761_(2)).executes(BetterAdminUtilitiesManager::runFeedSelf).then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(BetterAdminUtilitiesManager::runFeedTargets)));
		event.getDispatcher().register(Commands.m_82127_("heal").requires(source -> source.m_6761_(2)).executes(BetterAdminUtilitiesManager::runHealSelf).then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(BetterAdminUtilitiesManager::runHealTargets)));
		// Brigadier rejects any multiplier outside 0.1 to 20.0 before runSpeed is reached, so the
		// scaled values stay between 0.01 and 2.0 for walking.
		event.getDispatcher().register(Commands.m_82127_("speed").requires(source -> source.m_6761_(2)).then(Commands.m_82129_("targets", EntityArgument.m_91470_()).then(Commands.m_82129_("multiplier", DoubleArgumentType.doubleArg(0.1D, 20.0D)).executes(BetterAdminUtilitiesManager::runSpeed))));
		event.getDispatcher().register(Commands.m_82127_("pvp").requires(source -> source.m_6761_(2)).then(Commands.m_82127_("enable").executes(context -> runPvp(context, true))).then(Commands.m_82127_("disable").executes(context -> runPvp(context, false))).then(Commands.m_82127_("status").executes(BetterAdminUtilitiesManager::runPvpStatus)));
		// The six doubles must be given in the order xMin xMax yMin yMax zMin zMax; runRandomTp
		// checks their ordering itself because Brigadier does not.
		event.getDispatcher().register(Commands.m_82127_("randomtp").requires(source -> source.m_6761_(2)).then(Commands.m_82129_("targets", EntityArgument.m_91470_()).then(Commands.m_82129_("xMin", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("xMax", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("yMin", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("yMax", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("zMin", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("zMax", DoubleArgumentType.doubleArg()).executes(BetterAdminUtilitiesManager::runRandomTp)))))))));
		// The five clearlag subcommands differ only in the EntityFilter they pass to remove.
		event.getDispatcher().register(Commands.m_82127_("clearlag").requires(source -> source.m_6761_(2)).then(Commands.m_82127_("items").executes(BetterAdminUtilitiesManager::runClearItems)).then(Commands.m_82127_("mobs").executes(BetterAdminUtilitiesManager::runClearMobs)).then(Commands.m_82127_("projectiles").executes(BetterAdminUtilitiesManager::runClearProjectiles)).then(Commands.m_82127_("xp").executes(BetterAdminUtilitiesManager::runClearXp)).then(Commands.m_82127_("entities").executes(BetterAdminUtilitiesManager::runClearEntities)));
	}

	// Cancels damage dealt by one player to another while PvP is disabled.
	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		// The config is made loaded before its flag is read, so the first hurt event sees the
		// stored setting.
		BetterAdminUtilitiesConfig.ensureLoaded();
		if (BetterAdminUtilitiesConfig.pvpEnabled) {
			return;
		}
		// Only hits on a player are considered; damage a player deals to a mob passes through even
		// with PvP off.
		if (!(event.getEntity() instanceof ServerPlayer)) {
			return;
		}
		// The source's m_7639_ result must itself be a player, so hits from mobs or other
		// non-player sources on a player are never cancelled.
		if (event.getSource().m_7639_() instanceof ServerPlayer) {
			event.setCanceled(true);
		}
	}

	private static int runReload(CommandContext<CommandSourceStack> context) {
		BetterAdminUtilitiesConfig.reload();
		// Success is reported only after reload returns; anything it throws escapes before the
		// message is sent.
		context.getSource().m_288197_(() -> successMessage("Reloaded BetterAdminUtilities settings."), true);
		return 1;
	}

	private static int runStatus(CommandContext<CommandSourceStack> context) {
		BetterAdminUtilitiesConfig.ensureLoaded();
		context.getSource().m_288197_(() -> infoMessage("PvP is " + (BetterAdminUtilitiesConfig.pvpEnabled ? "enabled" : "disabled") + "."), false);
		return 1;
	}

	private static int runFlySelf(CommandContext<CommandSourceStack> context) {
		if (!check(context, "fly")) {
			return 0;
		}

		// Console or non-player sources fall through to the error branch and return 0, so the self
		// form needs an entity that is a ServerPlayer.
		if (context.getSource().m_81373_() instanceof ServerPlayer player) {
			boolean enabled = BoolArgumentType.getBool(context, "enabled");
			setFly(player, enabled);
			context.getSource().m_288197_(() -> successMessage("Fly " + (enabled ? "enabled" : "disabled") + " for yourself."), false);
			return 1;
		}

		context.getSource().m_81352_(errorMessage("Only players can use /fly <enabled> without a target."));
		return 0;
	}

	private static int runFlyTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!check(context, "fly")) {
			return 0;
		}

		// Target resolution can throw CommandSyntaxException, which the method declares and passes
		// back to Brigadier instead of reporting it itself.
		Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
		boolean enabled = BoolArgumentType.getBool(context, "enabled");

		for (ServerPlayer player : targets) {
			setFly(player, enabled);
			player.m_213846_(infoMessage("Fly was " + (enabled ? "enabled" : "disabled") + " for you."));
		}

		int count = targets.size();
		context.getSource().m_288197_(() -> successMessage("Fly " + (enabled ? "enabled" : "disabled") + " for " + count + " player(s)."), true);
		// The result is the number of players handled, e.g. 3 for a selector that matches three
		// players, and 0 when none match.
		return count;
	}

	/**
	 * Enabling writes only f_35936_; disabling also forces f_35935_ to false. m_6885_ is then
	 * called after either change.
	 */
	private static void setFly(ServerPlayer player, boolean enabled) {
		player.m_150110_().f_35936_ = enabled;
		if (!enabled) {
			player.m_150110_().f_35935_ = false;
		}
		player.m_6885_();
	}

	private static int runFeedSelf(CommandContext<CommandSourceStack> context) {
		if (!check(context, "feed")) {
			return 0;
		}

		if (context.getSource().m_81373_() instanceof ServerPlayer player) {
			feed(player);
			context.getSource().m_288197_(() -> successMessage("Fed yourself."), false);
			return 1;
		}

		context.getSource().m_81352_(errorMessage("Only players can use /feed without a target."));
		return 0;
	}

	private static int runFeedTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!check(context, "feed")) {
			return 0;
		}

		Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
		for (ServerPlayer player : targets) {
			feed(player);
			player.m_213846_(infoMessage("Your hunger was restored."));
		}

		int count = targets.size();
		context.getSource().m_288197_(() -> successMessage("Fed " + count + " player(s)."), true);
		return count;
	}

	/**
	 * Writes 20 and 20.0F into the player's FoodData; heal reuses this, so changing these values
	 * changes both /feed and /heal.
	 */
	private static void feed(ServerPlayer player) {
		FoodData food = player.m_36324_();
		food.m_38705_(20);
		food.m_38717_(20.0F);
	}

	private static int runHealSelf(CommandContext<CommandSourceStack> context) {
		if (!check(context, "heal")) {
			return 0;
		}

		if (context.getSource().m_81373_() instanceof ServerPlayer player) {
			heal(player);
			context.getSource().m_288197_(() -> successMessage("Healed yourself."), false);
			return 1;
		}

		context.getSource().m_81352_(errorMessage("Only players can use /heal without a target."));
		return 0;
	}

	private static int runHealTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!check(context, "heal")) {
			return 0;
		}

		Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
		for (ServerPlayer player : targets) {
			heal(player);
			player.m_213846_(infoMessage("You were healed."));
		}

		int count = targets.size();
		context.getSource().m_288197_(() -> successMessage("Healed " + count + " player(s)."), true);
		return count;
	}

	/**
	 * Sets the value read from m_21233_ through m_21153_, then runs feed, so a healed player is
	 * also fed, and finishes with two more calls on the player.
	 */
	private static void heal(ServerPlayer player) {
		player.m_21153_(player.m_21233_());
		feed(player);
		player.m_20095_();
		player.m_7311_(0);
	}

	/**
	 * For multiplier 2.0 the attribute base and the first ability value become 0.2 and the second
	 * ability value becomes 0.1; multiplier 1.0 restores the defaults.
	 */
	private static int runSpeed(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!check(context, "speed")) {
			return 0;
		}

		Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
		double multiplier = DoubleArgumentType.getDouble(context, "multiplier");

		for (ServerPlayer player : targets) {
			AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
			// A player without this attribute instance skips only the attribute write; the two
			// ability values are still set and m_6885_ is still called.
			if (movement != null) {
				movement.m_22100_(DEFAULT_WALK_SPEED * multiplier);
			}

			player.m_150110_().m_35948_((float) (DEFAULT_WALK_SPEED * multiplier));
			player.m_150110_().m_35943_((float) (DEFAULT_FLY_SPEED * multiplier));
			player.m_6885_();
			player.m_213846_(infoMessage("Speed multiplier set to " + multiplier + "."));
		}

		int count = targets.size();
		context.getSource().m_288197_(() -> successMessage("Set speed multiplier to " + multiplier + " for " + count + " player(s)."), true);
		return count;
	}

	/**
	 * Loads the config, then sets and saves the single flag that onLivingHurt reads, so the change
	 * takes effect on the next hurt event.
	 */
	private static int runPvp(CommandContext<CommandSourceStack> context, boolean enabled) {
		if (!check(context, "pvp")) {
			return 0;
		}

		BetterAdminUtilitiesConfig.ensureLoaded();
		BetterAdminUtilitiesConfig.pvpEnabled = enabled;
		BetterAdminUtilitiesConfig.save();
		context.getSource().m_288197_(() -> successMessage("PvP " + (enabled ? "enabled" : "disabled") + "."), true);
		return 1;
	}

	private static int runPvpStatus(CommandContext<CommandSourceStack> context) {
		if (!check(context, "pvp")) {
			return 0;
		}

		BetterAdminUtilitiesConfig.ensureLoaded();
		context.getSource().m_288197_(() -> infoMessage("PvP is currently " + (BetterAdminUtilitiesConfig.pvpEnabled ? "enabled." : "disabled.")), false);
		return 1;
	}

	private static int runRandomTp(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		if (!check(context, "randomtp")) {
			return 0;
		}

		Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
		double xMin = DoubleArgumentType.getDouble(context, "xMin");
		double xMax = DoubleArgumentType.getDouble(context, "xMax");
		double yMin = DoubleArgumentType.getDouble(context, "yMin");
		double yMax = DoubleArgumentType.getDouble(context, "yMax");
		double zMin = DoubleArgumentType.getDouble(context, "zMin");
		double zMax = DoubleArgumentType.getDouble(context, "zMax");

		// All three ranges are checked before the loop, so one inverted pair rejects the whole
		// command and no player is moved. Equal bounds are allowed and pin that axis.
		if (xMin > xMax || yMin > yMax || zMin > zMax) {
			context.getSource().m_81352_(errorMessage("Minimum values cannot be higher than maximum values."));
			return 0;
		}

		// Each player draws separate coordinates, so two targets almost never land on the same
		// spot.
		for (ServerPlayer player : targets) {
			double x = randomBetween(xMin, xMax);
			double y = randomBetween(yMin, yMax);
			double z = randomBetween(zMin, zMax);

			// The level and the last two arguments come from the player itself, so only x, y and z
			// are chosen here.
			player.m_8999_(player.m_284548_(), x, y, z, player.m_146908_(), player.m_146909_());
			player.m_213846_(infoMessage("You were randomly teleported."));
		}

		int count = targets.size();
		context.getSource().m_288197_(() -> successMessage("Randomly teleported " + count + " player(s)."), true);
		return count;
	}

	/**
	 * Returns a value from min up to but not including max; with min 10, max 20 and a draw of 0.25
	 * the result is 10 + 0.25 × 10 = 12.5. Equal bounds return min without using the generator.
	 */
	private static double randomBetween(double min, double max) {
		if (min == max) {
			return min;
		}

		return min + (RANDOM.nextDouble() * (max - min));
	}

	private static int runClearItems(CommandContext<CommandSourceStack> context) {
		if (!check(context, "clearlag")) {
			return 0;
		}

		// The removed count feeds the message and picks singular or plural, yet the command
		// returns 1 whatever that count is, including 0.
		int removed = remove(context, entity -> entity instanceof ItemEntity && entity.m_6084_());
		context.getSource().m_288197_(() -> successMessage("Removed " + removed + " dropped item" + (removed == 1 ? "" : "s") + "."), true);
		return 1;
	}

	private static int runClearMobs(CommandContext<CommandSourceStack> context) {
		if (!check(context, "clearlag")) {
			return 0;
		}

		// Players and armor stands are excluded by type, and named mobs, villagers and tamed
		// animals by isProtectedMob.
		int removed = remove(context, entity -> entity instanceof LivingEntity && !(entity instanceof ServerPlayer) && !(entity instanceof ArmorStand) && entity.m_6084_() && !isProtectedMob(entity));
		context.getSource().m_288197_(() -> successMessage("Removed " + removed + " mob" + (removed == 1 ? "" : "s") + "."), true);
		return 1;
	}

	private static int runClearProjectiles(CommandContext<CommandSourceStack> context) {
		if (!check(context, "clearlag")) {
			return 0;
		}

		int removed = remove(context, entity -> entity instanceof Projectile && entity.m_6084_());
		context.getSource().m_288197_(() -> successMessage("Removed " + removed + " projectile" + (removed == 1 ? "" : "s") + "."), true);
		return 1;
	}

	private static int runClearXp(CommandContext<CommandSourceStack> context) {
		if (!check(context, "clearlag")) {
			return 0;
		}

		int removed = remove(context, entity -> entity instanceof ExperienceOrb && entity.m_6084_());
		context.getSource().m_288197_(() -> successMessage("Removed " + removed + " XP orb" + (removed == 1 ? "" : "s") + "."), true);
		return 1;
	}

	private static int runClearEntities(CommandContext<CommandSourceStack> context) {
		if (!check(context, "clearlag")) {
			return 0;
		}

		// The order of these tests matters: the m_6084_ and player test runs first, then items,
		// orbs and projectiles are always taken, then decorations are always kept, and only then
		// are other living entities checked for protection.
		int removed = remove(context, entity -> {
			if (!entity.m_6084_() || entity instanceof ServerPlayer) {
				return false;
			}

			if (entity instanceof ItemEntity || entity instanceof ExperienceOrb || entity instanceof Projectile) {
				return true;
			}

			// ArmorStand is a LivingEntity in Minecraft, so without this test armor stands would
			// reach the living branch and be removed as unprotected mobs.
			if (entity instanceof ArmorStand || entity instanceof ItemFrame || entity instanceof GlowItemFrame) {
				return false;
			}

			// A living entity is removed unless protected; for example a Villager reaches here and
			// is kept, a plain zombie is removed.
			if (entity instanceof LivingEntity) {
				return !isProtectedMob(entity);
			}

			// Any other entity type, such as a boat or minecart, is left in place.
			return false;
		});

		context.getSource().m_288197_(() -> successMessage("Removed " + removed + " entit" + (removed == 1 ? "y" : "ies") + "."), true);
		return 1;
	}

	/**
	 * Three cases protect a living entity: m_8077_ returning true, being a Villager, or being a
	 * TamableAnimal whose m_21824_ returns true. Non-living entities are never protected.
	 */
	private static boolean isProtectedMob(Entity entity) {
		if (entity instanceof LivingEntity living) {
			if (living.m_8077_()) {
				return true;
			}

			if (living instanceof Villager) {
				return true;
			}

			if (living instanceof TamableAnimal tamable && tamable.m_21824_()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scans every level the server returns from m_129785_ and gathers matches first, so the filter
	 * sees all levels before any entity is acted on. The returned size counts matched entities,
	 * not confirmed removals.
	 */
	private static int remove(CommandContext<CommandSourceStack> context, EntityFilter filter) {
		List<Entity> toRemove = new ArrayList<>();

		for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
			for (Entity entity : level.m_8583_()) {
				if (filter.matches(entity)) {
					toRemove.add(entity);
				}
			}
		}

		// Each collected entity gets m_146870_ called once; an entity cannot appear twice because
		// every level's entity list is scanned a single time.
		for (Entity entity : toRemove) {
			entity.m_146870_();
		}

		return toRemove.size();
	}

	/**
	 * Sends the error to the source and returns false when the config disables the root; callers
	 * then return 0 without acting.
	 */
	private static boolean check(CommandContext<CommandSourceStack> context, String root) {
		if (!BetterAdminUtilitiesConfig.isCommandEnabled(root)) {
			context.getSource().m_81352_(errorMessage("/" + root + " is disabled in the config."));
			return false;
		}

		return true;
	}

	/**
	 * Builds the "[label] " tag with dark gray brackets and the label in the given colour plus
	 * bold; the three message builders below all use label "Admin" in AQUA.
	 */
	public static MutableComponent prefix(String label, ChatFormatting color) {
		return Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(Component.m_237113_(label).m_130944_(color, ChatFormatting.BOLD)).m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
	}

	/**
	 * Success text follows the tag in green, info text in yellow and error text in red, so only
	 * the colour tells the three message kinds apart.
	 */
	public static MutableComponent successMessage(String text) {
		return prefix("Admin", ChatFormatting.AQUA).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GREEN));
	}

	public static MutableComponent infoMessage(String text) {
		return prefix("Admin", ChatFormatting.AQUA).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
	}

	public static MutableComponent errorMessage(String text) {
		return prefix("Admin", ChatFormatting.AQUA).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
	}

	/**
	 * Single-method filter so each clearlag handler can pass its matching rule to remove as a
	 * lambda.
	 */
	@FunctionalInterface
	private interface EntityFilter {
		boolean matches(Entity entity);
	}
}
