/*
 * Registers a set of operator chat commands (fly, feed, heal, speed, pvp, randomtp) with Brigadier
 * when the server's command-registration event fires, and cancels player-on-player attacks while
 * PvP is switched off. Which commands exist is decided by the config settings reloaded at
 * registration time. Most commands have a self form, which needs the source to be a ServerPlayer,
 * and a targets form, which runs the same helper on each selected player, messages each one and
 * reports a summary to the source. The static pvpEnabled flag is shared: the pvp handlers write it
 * and persist it through the config class, and the attack listener reads it on every attack.
 */
package net.mcreator.betteradminutilities;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdminUtilitiesManager {

    private static final ChatFormatting FLY_COLOR = ChatFormatting.AQUA;
    private static final ChatFormatting FEED_COLOR = ChatFormatting.GOLD;
    private static final ChatFormatting HEAL_COLOR = ChatFormatting.GREEN;
    private static final ChatFormatting SPEED_COLOR = ChatFormatting.BLUE;
    private static final ChatFormatting PVP_COLOR = ChatFormatting.RED;
    private static final ChatFormatting RTP_COLOR = ChatFormatting.DARK_GREEN;

    /**
     * These two defaults are the baseline: applySpeed scales the fly value and resetSpeed restores
     * both.
     */
    private static final float DEFAULT_WALK_SPEED = 0.1F;
    private static final float DEFAULT_FLY_SPEED = 0.05F;

    /**
     * A fixed id lets applySpeed and resetSpeed find and remove the modifier added earlier, so
     * repeated /speed calls replace the previous multiplier instead of piling up new modifiers.
     */
    private static final UUID WALK_SPEED_MODIFIER_UUID = UUID.fromString("8f8df02f-1b3d-4d9a-8a56-6e5c1c0f9a11");
    /**
     * Each attempt picks a fresh random column and scans its whole clamped Y range. The worst case
     * per target is therefore 64 times the height of that range in block checks.
     */
    private static final int MAX_RTP_ATTEMPTS_PER_PLAYER = 64;

    /**
     * Starts as true but is overwritten from the config in onRegisterCommands before any command
     * runs. Only the pvp enable and disable handlers change it after that.
     */
    private static boolean pvpEnabled = true;

    private AdminUtilitiesManager() {
    }

    /**
     * Reloads the config on every registration, so edits to the file take effect the next time
     * commands are registered. The persisted PvP state is copied into the flag before the commands
     * are added. A command whose toggle is off is not registered at all.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        AdminUtilitiesServerConfig.Settings settings = AdminUtilitiesServerConfig.reload();
        pvpEnabled = settings.isPvpEnabled();

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        if (settings.isFlyEnabled()) {
            registerFly(dispatcher);
        }

        if (settings.isFeedEnabled()) {
            registerFeed(dispatcher);
        }

        if (settings.isHealEnabled()) {
            registerHeal(dispatcher);
        }

        if (settings.isSpeedEnabled()) {
            registerSpeed(dispatcher);
        }

        if (settings.isPvpCommandEnabled()) {
            registerPvp(dispatcher);
        }

        if (settings.isRandomTpEnabled()) {
            registerRandomTp(dispatcher);
        }
    }

    /**
     * The early returns go from cheapest to most specific, and the event is cancelled only when
     * every check passes. For example, with the pvp command enabled and /pvp disable run, player A
     * hitting player B is cancelled. A hitting a zombie fails the target check, and damage B
     * causes to himself fails the attacker == target check. If the pvp command is turned off in
     * config, attacks are never cancelled, whatever the stored flag says.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Uses get rather than reload, because this runs on every attack.
        AdminUtilitiesServerConfig.Settings settings = AdminUtilitiesServerConfig.get();

        if (!settings.isPvpCommandEnabled()) {
            return;
        }

        if (pvpEnabled) {
            return;
        }

        if (!(event.getEntity() instanceof Player target)) {
            return;
        }

        // Damage whose source reports no entity, or a non-player entity, is never blocked here.
        if (!(event.getSource().m_7639_() instanceof Player attacker)) {
            return;
        }

        if (attacker == target) {
            return;
        }

        event.setCanceled(true);
    }

    /**
     * Builds "fly on|off" with an optional targets argument. Without targets the self handler
     * runs; with targets, the selected players are read back as ServerPlayer instances. Every
     * command in this class is gated by the same level-2 check on the source.
     */
    private static void registerFly(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("fly")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("on")
                                .executes(context -> runFlySelf(context.getSource(), true))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(context -> runFlyTargets(context, true))))
                        .then(Commands.m_82127_("off")
                                .executes(context -> runFlySelf(context.getSource(), false))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(context -> runFlyTargets(context, false))))
        );
    }

    /**
     * "feed" alone feeds the executor; "feed <targets>" feeds each selected player.
     */
    private static void registerFeed(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("feed")
                        .requires(source -> source.m_6761_(2))
                        .executes(AdminUtilitiesManager::runFeedSelf)
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(AdminUtilitiesManager::runFeedTargets))
        );
    }

    private static void registerHeal(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("heal")
                        .requires(source -> source.m_6761_(2))
                        .executes(AdminUtilitiesManager::runHealSelf)
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(AdminUtilitiesManager::runHealTargets))
        );
    }

    /**
     * Three shapes share the root: "speed reset [targets]", "speed <multiplier>" and "speed
     * <targets> <multiplier>". floatArg bounds the multiplier to 0.1–10, so applySpeed never
     * receives zero or a negative value.
     */
    private static void registerSpeed(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("speed")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("reset")
                                .executes(AdminUtilitiesManager::runResetSpeedSelf)
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(AdminUtilitiesManager::runResetSpeedTargets)))
                        .then(Commands.m_82129_(
                                        "multiplier",
                                        FloatArgumentType.floatArg(0.1F, 10.0F)
                                )
                                .executes(AdminUtilitiesManager::runSpeedSelf))
                        .then(Commands.m_82129_(
                                        "targets",
                                        EntityArgument.m_91470_()
                                )
                                .then(Commands.m_82129_(
                                                "multiplier",
                                                FloatArgumentType.floatArg(0.1F, 10.0F)
                                        )
                                        .executes(AdminUtilitiesManager::runSpeedTargets)))
        );
    }

    /**
     * Enable and disable update both the in-memory flag and the stored config, so the next reload
     * in onRegisterCommands keeps the choice. The status reply only reads the flag and sends its
     * message with false, unlike the two state-changing replies.
     */
    private static void registerPvp(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("pvp")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("enable")
                                .executes(context -> {
                                    pvpEnabled = true;
                                    AdminUtilitiesServerConfig.setPvpEnabled(true);
                                    context.getSource().m_288197_(
                                            () -> AdminMessages.success("PvP", PVP_COLOR, "PvP has been enabled."),
                                            true
                                    );
                                    return 1;
                                }))
                        .then(Commands.m_82127_("disable")
                                .executes(context -> {
                                    pvpEnabled = false;
                                    AdminUtilitiesServerConfig.setPvpEnabled(false);
                                    context.getSource().m_288197_(
                                            () -> AdminMessages.success("PvP", PVP_COLOR, "PvP has been disabled."),
                                            true
                                    );
                                    return 1;
                                }))
                        .then(Commands.m_82127_("status")
                                .executes(context -> {
                                    context.getSource().m_288197_(
                                            () -> AdminMessages.info(
                                                    "PvP",
                                                    PVP_COLOR,
                                                    "PvP is currently " + (pvpEnabled ? "enabled." : "disabled.")
                                            ),
                                            false
                                    );
                                    return 1;
                                }))
        );
    }

    /**
     * All six bounds are required, in the order min then max for X, Y and Z. They are plain
     * integers with no limits, so a reversed pair is accepted here and swapped in runRandomTp.
     * There is no self form.
     */
    private static void registerRandomTp(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("randomtp")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("minX", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("maxX", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("minY", IntegerArgumentType.integer())
                                                        .then(Commands.m_82129_("maxY", IntegerArgumentType.integer())
                                                                .then(Commands.m_82129_("minZ", IntegerArgumentType.integer())
                                                                        .then(Commands.m_82129_("maxZ", IntegerArgumentType.integer())
                                                                                .executes(AdminUtilitiesManager::runRandomTp))))))))
        );
    }

    /**
     * Returns 0 when the source has no player entity (for example the console), so the command
     * counts as failed. On success it returns 1.
     */
    private static int runFlySelf(CommandSourceStack source, boolean enabled) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(AdminMessages.error(
                    "Fly",
                    FLY_COLOR,
                    "Only players can use /fly on or /fly off without a target."
            ));
            return 0;
        }

        applyFly(player, enabled);
        source.m_288197_(
                () -> AdminMessages.success("Fly", FLY_COLOR, enabled ? "Flight enabled for yourself." : "Flight disabled for yourself."),
                true
        );
        return 1;
    }

    /**
     * Flight is applied to every target. The executor, matched by UUID when the source has an
     * entity, gets no personal message here, while feed, heal and speed send one. Example: op A
     * targets A and B, both get flight, only B receives "A enabled your flight", and the result is
     * 2.
     */
    private static int runFlyTargets(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        String actorName = context.getSource().m_81368_();

        for (ServerPlayer player : targets) {
            applyFly(player, enabled);

            // The null check covers sources with no entity, such as the console. For those, every
            // target gets the info message.
            if (context.getSource().m_81373_() != null && player.m_20148_().equals(context.getSource().m_81373_().m_20148_())) {
                continue;
            }

            player.m_213846_(AdminMessages.info(
                    "Fly",
                    FLY_COLOR,
                    actorName + (enabled ? " enabled" : " disabled") + " your flight."
            ));
        }

        context.getSource().m_288197_(
                () -> AdminMessages.success(
                        "Fly",
                        FLY_COLOR,
                        (enabled ? "Enabled" : "Disabled") + " flight for " + targets.size() + " player(s)."
                ),
                true
        );

        return targets.size();
    }

    /**
     * Same self-only pattern as runFlySelf, but it reads the source from the full context because
     * it is used as a method reference.
     */
    private static int runFeedSelf(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) {
            context.getSource().m_81352_(AdminMessages.error(
                    "Feed",
                    FEED_COLOR,
                    "Only players can use /feed without a target."
            ));
            return 0;
        }

        feedPlayer(player);
        context.getSource().m_288197_(
                () -> AdminMessages.success("Feed", FEED_COLOR, "You were fed."),
                true
        );
        return 1;
    }

    /**
     * Unlike runFlyTargets, a target who is also the executor still receives a message, the
     * self-style success text, before skipping the third-person one.
     */
    private static int runFeedTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        String actorName = context.getSource().m_81368_();

        for (ServerPlayer player : targets) {
            feedPlayer(player);

            if (context.getSource().m_81373_() != null && player.m_20148_().equals(context.getSource().m_81373_().m_20148_())) {
                player.m_213846_(AdminMessages.success("Feed", FEED_COLOR, "You were fed."));
                continue;
            }

            player.m_213846_(AdminMessages.info(
                    "Feed",
                    FEED_COLOR,
                    actorName + " restored your hunger and saturation."
            ));
        }

        context.getSource().m_288197_(
                () -> AdminMessages.success("Feed", FEED_COLOR, "Fed " + targets.size() + " player(s)."),
                true
        );

        return targets.size();
    }

    private static int runHealSelf(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) {
            context.getSource().m_81352_(AdminMessages.error(
                    "Heal",
                    HEAL_COLOR,
                    "Only players can use /heal without a target."
            ));
            return 0;
        }

        healPlayer(player);
        context.getSource().m_288197_(
                () -> AdminMessages.success("Heal", HEAL_COLOR, "You were healed."),
                true
        );
        return 1;
    }

    /**
     * Same per-target flow as runFeedTargets, with healPlayer and heal-specific texts. It returns
     * the number of selected players.
     */
    private static int runHealTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        String actorName = context.getSource().m_81368_();

        for (ServerPlayer player : targets) {
            healPlayer(player);

            if (context.getSource().m_81373_() != null && player.m_20148_().equals(context.getSource().m_81373_().m_20148_())) {
                player.m_213846_(AdminMessages.success("Heal", HEAL_COLOR, "You were healed."));
                continue;
            }

            player.m_213846_(AdminMessages.info("Heal", HEAL_COLOR, actorName + " healed you."));
        }

        context.getSource().m_288197_(
                () -> AdminMessages.success("Heal", HEAL_COLOR, "Healed " + targets.size() + " player(s)."),
                true
        );

        return targets.size();
    }

    private static int runSpeedSelf(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) {
            context.getSource().m_81352_(AdminMessages.error(
                    "Speed",
                    SPEED_COLOR,
                    "Only players can use /speed <multiplier> without a target."
            ));
            return 0;
        }

        // The value is already within 0.1–10 because of the argument type, so no further check is
        // needed.
        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
        applySpeed(player, multiplier);
        context.getSource().m_288197_(
                () -> AdminMessages.success("Speed", SPEED_COLOR, "Your speed was set to " + multiplier + "x."),
                true
        );
        return 1;
    }

    /**
     * The multiplier is read once and shared by every target, and it also appears in each message.
     * For example, 2.0 produces "set your speed to 2.0x".
     */
    private static int runSpeedTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
        String actorName = context.getSource().m_81368_();

        for (ServerPlayer player : targets) {
            applySpeed(player, multiplier);

            if (context.getSource().m_81373_() != null && player.m_20148_().equals(context.getSource().m_81373_().m_20148_())) {
                player.m_213846_(AdminMessages.success("Speed", SPEED_COLOR, "Your speed was set to " + multiplier + "x."));
                continue;
            }

            player.m_213846_(AdminMessages.info(
                    "Speed",
                    SPEED_COLOR,
                    actorName + " set your speed to " + multiplier + "x."
            ));
        }

        context.getSource().m_288197_(
                () -> AdminMessages.success(
                        "Speed",
                        SPEED_COLOR,
                        "Set speed to " + multiplier + "x for " + targets.size() + " player(s)."
                ),
                true
        );

        return targets.size();
    }

    /**
     * Clears both the ability values and the walk modifier through resetSpeed, not only the
     * ability values.
     */
    private static int runResetSpeedSelf(CommandContext<CommandSourceStack> context) {
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) {
            context.getSource().m_81352_(AdminMessages.error(
                    "Speed",
                    SPEED_COLOR,
                    "Only players can use /speed reset without a target."
            ));
            return 0;
        }

        resetSpeed(player);
        context.getSource().m_288197_(
                () -> AdminMessages.success("Speed", SPEED_COLOR, "Your speed was reset to normal."),
                true
        );
        return 1;
    }

    /**
     * Returns the number of selected players, counting the executor if included.
     */
    private static int runResetSpeedTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        String actorName = context.getSource().m_81368_();

        for (ServerPlayer player : targets) {
            resetSpeed(player);

            if (context.getSource().m_81373_() != null && player.m_20148_().equals(context.getSource().m_81373_().m_20148_())) {
                player.m_213846_(AdminMessages.success("Speed", SPEED_COLOR, "Your speed was reset to normal."));
                continue;
            }

            player.m_213846_(AdminMessages.info("Speed", SPEED_COLOR, actorName + " reset your speed to normal."));
        }

        context.getSource().m_288197_(
                () -> AdminMessages.success("Speed", SPEED_COLOR, "Reset speed for " + targets.size() + " player(s)."),
                true
        );

        return targets.size();
    }

    /**
     * Each target is placed in its own current level, so players in different dimensions are
     * searched in their own worlds, with the same bounds. A target with no safe spot is reported
     * to the source and skipped. The return value counts only the players actually moved, so it
     * can be lower than the number selected.
     */
    private static int runRandomTp(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");

        int minX = IntegerArgumentType.getInteger(context, "minX");
        int maxX = IntegerArgumentType.getInteger(context, "maxX");
        int minY = IntegerArgumentType.getInteger(context, "minY");
        int maxY = IntegerArgumentType.getInteger(context, "maxY");
        int minZ = IntegerArgumentType.getInteger(context, "minZ");
        int maxZ = IntegerArgumentType.getInteger(context, "maxZ");

        // Swapping reversed bounds lets "100 -100" behave like "-100 100". This keeps
        // nextIntInclusive from getting a negative bound.
        if (minX > maxX) {
            int temp = minX;
            minX = maxX;
            maxX = temp;
        }
        if (minY > maxY) {
            int temp = minY;
            minY = maxY;
            maxY = temp;
        }
        if (minZ > maxZ) {
            int temp = minZ;
            minZ = maxZ;
            maxZ = temp;
        }

        int teleported = 0;

        for (ServerPlayer target : targets) {
            // The search runs in the target's level, not the level of the source.
            ServerLevel level = target.m_284548_();
            BlockPos safePos = findSafeRandomPosition(level, minX, maxX, minY, maxY, minZ, maxZ);

            if (safePos == null) {
                source.m_81352_(AdminMessages.error(
                        "RTP",
                        RTP_COLOR,
                        "Could not find a safe location for " + target.m_36316_().getName() + "."
                ));
                continue;
            }

            // Adding 0.5 to X and Z puts the player in the centre of the block column. Y is the
            // feet block itself, and the player's current rotation values are passed back in
            // unchanged.
            target.m_8999_(
                    level,
                    safePos.m_123341_() + 0.5D,
                    safePos.m_123342_(),
                    safePos.m_123343_() + 0.5D,
                    target.m_146908_(),
                    target.m_146909_()
            );

            target.m_213846_(AdminMessages.info(
                    "RTP",
                    RTP_COLOR,
                    "You were teleported to X=" + safePos.m_123341_() + " Y=" + safePos.m_123342_() + " Z=" + safePos.m_123343_() + "."
            ));
            teleported++;
        }

        if (teleported > 0) {
            // The counter is modified in the loop, so the lambda needs an effectively final copy.
            int finalTeleported = teleported;
            source.m_288197_(
                    () -> AdminMessages.success("RTP", RTP_COLOR, "Safely teleported " + finalTeleported + " player(s)."),
                    true
            );
        } else {
            // Also reached when every target failed the search.
            source.m_81352_(AdminMessages.warn("RTP", RTP_COLOR, "No players were teleported."));
        }

        return teleported;
    }

    /**
     * Turning flight off also clears the second abilities flag. The ability update call after both
     * writes is the same one applySpeed and resetSpeed use after changing ability values.
     */
    private static void applyFly(ServerPlayer player, boolean enabled) {
        player.m_150110_().f_35936_ = enabled;
        if (!enabled) {
            player.m_150110_().f_35935_ = false;
        }
        player.m_6885_();
    }

    /**
     * Writes 20, 20.0 and 0.0 into the player's food data. healPlayer writes the same three values
     * inline rather than calling this method.
     */
    private static void feedPlayer(ServerPlayer player) {
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.m_36324_().m_150378_(0.0F);
    }

    /**
     * Health is set to the value returned by the player's maximum-health getter, and then the same
     * food writes as feedPlayer follow.
     */
    private static void healPlayer(ServerPlayer player) {
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.m_36324_().m_150378_(0.0F);
        player.m_20095_();
    }

    /**
     * Flight and walking are scaled differently. The fly ability value becomes 0.05 times the
     * multiplier (2.0 gives 0.1), while the walk ability value stays at its default. Walking is
     * scaled through a MULTIPLY_TOTAL attribute modifier with amount multiplier − 1, which
     * multiplies the total by (1 + amount): 2.0 adds 1.0 and doubles it, 0.5 adds −0.5 and halves
     * it.
     */
    private static void applySpeed(ServerPlayer player, float multiplier) {
        player.m_150110_().m_35943_(DEFAULT_FLY_SPEED * multiplier);
        player.m_150110_().m_35948_(DEFAULT_WALK_SPEED);
        player.m_6885_();

        AttributeInstance movementSpeed = player.m_21051_(Attributes.f_22279_);
        if (movementSpeed != null) {
            // The old modifier is removed first so only one copy with this UUID ever exists.
            movementSpeed.m_22120_(WALK_SPEED_MODIFIER_UUID);

            // A multiplier within 0.0001 of 1.0 adds no modifier, so "speed 1" leaves the
            // attribute at its unmodified value.
            if (Math.abs(multiplier - 1.0F) > 0.0001F) {
                movementSpeed.m_22118_(new AttributeModifier(
                        WALK_SPEED_MODIFIER_UUID,
                        "betteradminutilities_walk_modifier",
                        multiplier - 1.0D,
                        AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
            }
        }
    }

    /**
     * Restores both ability defaults and removes the walk modifier by the same fixed UUID, without
     * adding a new one.
     */
    private static void resetSpeed(ServerPlayer player) {
        player.m_150110_().m_35943_(DEFAULT_FLY_SPEED);
        player.m_150110_().m_35948_(DEFAULT_WALK_SPEED);
        player.m_6885_();

        AttributeInstance movementSpeed = player.m_21051_(Attributes.f_22279_);
        if (movementSpeed != null) {
            movementSpeed.m_22120_(WALK_SPEED_MODIFIER_UUID);
        }
    }

    /**
     * X and Z are used as given, but Y is clamped into [lower bound + 1, upper bound − 2] of the
     * level. This keeps the floor block below and the head block above inside the level's height
     * values. Example: with bounds -64 and 320, Y runs from -63 to 318, and the head block at 319
     * stays below 320. Returns null when no safe block is found.
     */
    private static BlockPos findSafeRandomPosition(
            ServerLevel level,
            int minX,
            int maxX,
            int minY,
            int maxY,
            int minZ,
            int maxZ
    ) {
        RandomSource random = level.f_46441_;

        int clampedMinY = Mth.m_14045_(minY, level.m_141937_() + 1, level.m_151558_() - 2);
        int clampedMaxY = Mth.m_14045_(maxY, level.m_141937_() + 1, level.m_151558_() - 2);

        // Clamping preserves order after the swap in runRandomTp, so this only triggers when the
        // level's height range is too small to fit the clamped window.
        if (clampedMinY > clampedMaxY) {
            return null;
        }

        // Pick random columns and scan each from the top down for the first safe spot.
        for (int attempt = 0; attempt < MAX_RTP_ATTEMPTS_PER_PLAYER; attempt++) {
            int x = nextIntInclusive(random, minX, maxX);
            int z = nextIntInclusive(random, minZ, maxZ);

            // Scanning from the top down returns the highest safe position in the column, not the
            // first one from below.
            for (int y = clampedMaxY; y >= clampedMinY; y--) {
                BlockPos feetPos = new BlockPos(x, y, z);

                if (isSafeTeleportPosition(level, feetPos)) {
                    return feetPos;
                }
            }
        }

        return null;
    }

    /**
     * A position is accepted only when feet and head both hold no fluid and have empty collision
     * shapes, and the block below has a non-empty collision shape whose upward face passes the
     * sturdiness check. For example, water at the feet or air underneath rejects the spot.
     */
    private static boolean isSafeTeleportPosition(ServerLevel level, BlockPos feetPos) {
        BlockPos headPos = feetPos.m_7494_();
        BlockPos groundPos = feetPos.m_7495_();

        BlockState feetState = level.m_8055_(feetPos);
        BlockState headState = level.m_8055_(headPos);
        BlockState groundState = level.m_8055_(groundPos);

        if (!feetState.m_60819_().m_76178_() || !headState.m_60819_().m_76178_()) {
            return false;
        }

        if (!feetState.m_60812_(level, feetPos).m_83281_()) {
            return false;
        }

        if (!headState.m_60812_(level, headPos).m_83281_()) {
            return false;
        }

        // Blocks with no collision shape, such as air, are rejected here before the face check.
        if (groundState.m_60812_(level, groundPos).m_83281_()) {
            return false;
        }

        return groundState.m_60783_(level, groundPos, Direction.UP);
    }

    /**
     * Returns a value from min to max, both included: random.m_188503_ gets bound max − min + 1.
     * Example: min -5 and max 5 give bound 11, results 0–10, and after adding min, -5 to 5. Equal
     * bounds return min without drawing a random number.
     */
    private static int nextIntInclusive(RandomSource random, int min, int max) {
        if (min == max) {
            return min;
        }
        return min + random.m_188503_(max - min + 1);
    }
}
