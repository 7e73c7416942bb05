/*
 * Keeps a server-wide set of hidden player UUIDs and blocks fighting, targeting and interaction
 * involving anyone in it. The set changes through the /hide command tree or through
 * toggleFromKeybind, which the client toggle packet calls. Every change goes through
 * setHiddenState, which updates the set and then broadcasts the new state to all clients through
 * HideNetwork. Login replays the set to the joining player, and logout drops the leaving player.
 * The event hooks only read the set, cancelling or clearing the event when the player involved is
 * hidden.
 */
package net.mcreator.betteradminutilities;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HideManager {

    /**
     * Colour passed with the "Hide" label to every AdminMessages call in this class.
     */
    private static final ChatFormatting HIDE_COLOR = ChatFormatting.YELLOW;
    /**
     * Shared by the command handlers, the keybind path, login/logout and every event hook; a
     * concurrent key set lets onPlayerLogin iterate it while other code adds or removes entries
     * without a ConcurrentModificationException.
     */
    private static final Set<UUID> HIDDEN_PLAYERS = ConcurrentHashMap.newKeySet();

    // Packets must be registered before any hidden state is sent
    static {
        // register() returns early after its first run, so calling it here costs nothing if
        // another class has already called it.
        HideNetwork.register();
    }

    private HideManager() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The config is read only when commands are registered, so a disabled hide feature leaves
        // no /hide command at all; the keybind path reads the config on every press instead.
        if (!AdminUtilitiesServerConfig.get().isHideEnabled()) {
            return;
        }

        // The requires predicate sits on the root node, so it gates every branch: bare /hide
        // toggles the sender, /hide on|off sets the sender, and /hide <targets> [on|off] does the
        // same for each selected player.
        event.getDispatcher().register(Commands.m_82127_("hide")
            .requires(source -> source.m_6761_(2))
            .executes(HideManager::runHideSelfToggle)
            .then(Commands.m_82127_("on")
                .executes(ctx -> runHideSelfSet(ctx, true)))
            .then(Commands.m_82127_("off")
                .executes(ctx -> runHideSelfSet(ctx, false)))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                .executes(HideManager::runHideTargetsToggle)
                .then(Commands.m_82127_("on")
                    .executes(ctx -> runHideTargetsSet(ctx, true)))
                .then(Commands.m_82127_("off")
                    .executes(ctx -> runHideTargetsSet(ctx, false)))));
    }

    /**
     * Returns 1 after toggling the sender, or 0 with an error when the source's entity is not a
     * ServerPlayer.
     */
    private static int runHideSelfToggle(CommandContext<CommandSourceStack> context) {
        if (context.getSource().m_81373_() instanceof ServerPlayer player) {
            // The new state is computed before the change so the reply can name it; for example, a
            // visible player gets hidden = true and sees "Hide mode enabled."
            boolean hidden = !isHidden(player);
            setHiddenState(player, hidden);
            context.getSource().m_288197_(() -> AdminMessages.success("Hide", HIDE_COLOR,
                hidden ? "Hide mode enabled." : "Hide mode disabled."), true);
            return 1;
        }

        context.getSource().m_81352_(AdminMessages.error("Hide", HIDE_COLOR,
            "Only players can use /hide without a target."));
        return 0;
    }

    /**
     * No check is made against the current state: setting an already hidden player to hidden
     * leaves the set unchanged but still broadcasts the packet and reports success.
     */
    private static int runHideSelfSet(CommandContext<CommandSourceStack> context, boolean hidden) {
        if (context.getSource().m_81373_() instanceof ServerPlayer player) {
            setHiddenState(player, hidden);
            context.getSource().m_288197_(() -> AdminMessages.success("Hide", HIDE_COLOR,
                hidden ? "Hide mode enabled." : "Hide mode disabled."), true);
            return 1;
        }

        context.getSource().m_81352_(AdminMessages.error("Hide", HIDE_COLOR,
            "Only players can use /hide on or /hide off without a target."));
        return 0;
    }

    /**
     * Each target flips on its own, so a mixed selection stays mixed; for example, A hidden and B
     * visible become A visible and B hidden. Returns the number of targets.
     */
    private static int runHideTargetsToggle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        String actorName = context.getSource().m_81368_();

        for (ServerPlayer target : targets) {
            boolean hidden = !isHidden(target);
            setHiddenState(target, hidden);

            // Every target except the one running the command is told who changed them; when the
            // source has no entity, every target is told. Players are matched by UUID.
            if (context.getSource().m_81373_() == null || !target.m_20148_().equals(context.getSource().m_81373_().m_20148_())) {
                target.m_213846_(AdminMessages.info("Hide", HIDE_COLOR,
                    actorName + (hidden ? " enabled" : " disabled") + " your hide mode."));
            }
        }

        context.getSource().m_288197_(() -> AdminMessages.success("Hide", HIDE_COLOR,
            "Toggled hide mode for " + targets.size() + " player(s)."), true);
        return targets.size();
    }

    /**
     * Same flow as the toggle variant, but every target ends up in the given state whatever its
     * previous one.
     */
    private static int runHideTargetsSet(CommandContext<CommandSourceStack> context, boolean hidden) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        String actorName = context.getSource().m_81368_();

        for (ServerPlayer target : targets) {
            setHiddenState(target, hidden);

            if (context.getSource().m_81373_() == null || !target.m_20148_().equals(context.getSource().m_81373_().m_20148_())) {
                target.m_213846_(AdminMessages.info("Hide", HIDE_COLOR,
                    actorName + (hidden ? " enabled" : " disabled") + " your hide mode."));
            }
        }

        context.getSource().m_288197_(() -> AdminMessages.success("Hide", HIDE_COLOR,
            (hidden ? "Enabled" : "Disabled") + " hide mode for " + targets.size() + " player(s)."), true);
        return targets.size();
    }

    /**
     * Called from the toggle packet, which skips the command's requires gate, so the config and
     * level-2 checks are repeated here; the reply goes only to the player and is not broadcast.
     */
    public static void toggleFromKeybind(ServerPlayer player) {
        if (!AdminUtilitiesServerConfig.get().isHideEnabled()) {
            player.m_213846_(AdminMessages.error("Hide", HIDE_COLOR, "Hide mode is disabled in the server config."));
            return;
        }

        if (!player.m_20310_(2)) {
            player.m_213846_(AdminMessages.error("Hide", HIDE_COLOR, "You do not have permission to use hide mode."));
            return;
        }

        boolean hidden = !isHidden(player);
        setHiddenState(player, hidden);
        player.m_213846_(AdminMessages.success("Hide", HIDE_COLOR,
            hidden ? "Hide mode enabled." : "Hide mode disabled."));
    }

    /**
     * Single place where hidden state changes: the set is updated first, then every connected
     * client is sent the new state.
     */
    private static void setHiddenState(ServerPlayer target, boolean hidden) {
        if (hidden) {
            HIDDEN_PLAYERS.add(target.m_20148_());
        } else {
            HIDDEN_PLAYERS.remove(target.m_20148_());
        }
        // Sent even when add or remove left the set unchanged.
        HideNetwork.sendHiddenStateToAll(target.m_20148_(), hidden);
    }

    private static boolean isHidden(Player player) {
        return HIDDEN_PLAYERS.contains(player.m_20148_());
    }

    /**
     * Sends the joining client one packet for each hidden UUID; visible players are not sent, and
     * the joining player is not in the set because logout removed them.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joiningPlayer)) {
            return;
        }
        for (UUID hiddenId : HIDDEN_PLAYERS) {
            HideNetwork.sendHiddenStateToPlayer(joiningPlayer, hiddenId, true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Hide mode does not outlast a session. remove() returns true only if the player was
        // hidden, so a clearing broadcast goes out only then.
        if (HIDDEN_PLAYERS.remove(player.m_20148_())) {
            HideNetwork.sendHiddenStateToAll(player.m_20148_(), false);
        }
    }

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Clears a mob's new target when that target is a hidden player.
        if (event.getNewTarget() instanceof Player player && isHidden(player)) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Cancelling the attack, hurt and damage events shields a hidden player from damage from
        // any source, not only from other players.
        if (event.getEntity() instanceof Player player && isHidden(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player && isHidden(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof Player player && isHidden(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only entity hits on a hidden player are cancelled; block hits and hits on other entities
        // go ahead.
        if (event.getRayTraceResult() instanceof EntityHitResult entityHitResult
            && entityHitResult.m_82443_() instanceof Player player
            && isHidden(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Blocks melee attacks on a hidden player by anyone else; the UUID comparison leaves a
        // player's attack on their own entity alone.
        if (event.getTarget() instanceof Player player && isHidden(player) && !event.getEntity().m_20148_().equals(player.m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Same rule as onAttackEntity, applied to general entity interaction.
        if (event.getTarget() instanceof Player player && isHidden(player) && !event.getEntity().m_20148_().equals(player.m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Same rule again, applied to position-specific entity interaction.
        if (event.getTarget() instanceof Player player && isHidden(player) && !event.getEntity().m_20148_().equals(player.m_20148_())) {
            event.setCanceled(true);
        }
    }
}
