/*
 * Keeps a server-wide, in-memory set of hidden player UUIDs and makes those players immune and
 * untouchable while they are in it. The set is toggled by the /hide command or by
 * toggleFromKeybind, and each change is broadcast through BetterAdminUtilitiesNetwork. A player
 * who joins is sent every current hidden id. A hidden player who leaves is removed and un-hidden
 * for everyone. The event listeners read the same set to clear mob targeting and to cancel damage,
 * projectile hits, attacks and interactions aimed at a hidden player.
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
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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
public final class BetterAdminUtilitiesHideManager {
    /**
     * Membership in this set is the only hidden flag, and it is shared by the command, keybind and
     * event threads. The concurrent key set lets login replay iterate the set while toggles modify
     * it.
     */
    private static final Set<UUID> HIDDEN_PLAYERS = ConcurrentHashMap.newKeySet();

    static {
        // Runs once on class initialization, so network registration precedes every
        // sendHiddenState call made from this class.
        BetterAdminUtilitiesNetwork.register();
    }

    private BetterAdminUtilitiesHideManager() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both forms sit behind the m_6761_(2) requirement. Bare /hide toggles the caller, while
        // /hide <targets> toggles each selected player with the caller as actor.
        event.getDispatcher().register(Commands.m_82127_("hide")
                .requires(source -> source.m_6761_(2))
                .executes(BetterAdminUtilitiesHideManager::runHideSelf)
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(BetterAdminUtilitiesHideManager::runHideTargets)));
    }

    /**
     * Returns 1 after a toggle, and 0 when the config disables the command or the source is not a
     * ServerPlayer.
     */
    private static int runHideSelf(CommandContext<CommandSourceStack> context) {
        if (!check(context)) {
            return 0;
        }
        if (context.getSource().m_81373_() instanceof ServerPlayer player) {
            toggleHidden(player, player);
            return 1;
        }
        context.getSource().m_81352_(errorMessage("Only players can use /hide without a target."));
        return 0;
    }

    private static int runHideTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!check(context)) {
            return 0;
        }
        if (!(context.getSource().m_81373_() instanceof ServerPlayer actor)) {
            context.getSource().m_81352_(errorMessage("Only players can use /hide <targets>."));
            return 0;
        }
        // Each target is flipped on its own, so a mix of hidden and visible targets flips both
        // ways. With three targets the loop runs three times and the command returns 3.
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(context, "targets");
        for (ServerPlayer target : targets) {
            toggleHidden(target, actor);
        }
        return targets.size();
    }

    /**
     * The config flag is checked on every run, after the dispatcher's permission requirement has
     * already passed.
     */
    private static boolean check(CommandContext<CommandSourceStack> context) {
        if (!BetterAdminUtilitiesConfig.isCommandEnabled("hide")) {
            context.getSource().m_81352_(errorMessage("/hide is disabled in the config."));
            return false;
        }
        return true;
    }

    /**
     * No dispatcher requirement applies on this path, so the m_20310_(2) check and the config
     * check are repeated here. The toggle always acts on the caller.
     */
    public static void toggleFromKeybind(ServerPlayer player) {
        if (!player.m_20310_(2)) {
            player.m_213846_(errorMessage("You do not have permission to use hide mode."));
            return;
        }
        if (!BetterAdminUtilitiesConfig.isCommandEnabled("hide")) {
            player.m_213846_(errorMessage("/hide is disabled in the config."));
            return;
        }
        toggleHidden(player, player);
    }

    /**
     * A present UUID is removed and an absent one is added. The new state is broadcast to all
     * players before any chat message goes out.
     */
    private static void toggleHidden(ServerPlayer target, ServerPlayer actor) {
        UUID uuid = target.m_20148_();
        // Self is decided by comparing UUIDs. When it is true, one message goes to the player;
        // otherwise the actor gets a confirmation and the target gets a notice naming the actor.
        boolean self = actor != null && actor.m_20148_().equals(target.m_20148_());
        if (HIDDEN_PLAYERS.contains(uuid)) {
            HIDDEN_PLAYERS.remove(uuid);
            BetterAdminUtilitiesNetwork.sendHiddenStateToAll(uuid, false);
            if (self) {
                target.m_213846_(successMessage("Hide mode disabled."));
            } else {
                actor.m_213846_(successMessage("Disabled hide mode for " + target.m_36316_().getName() + "."));
                target.m_213846_(infoMessage(actor.m_36316_().getName() + " disabled your hide mode."));
            }
        } else {
            HIDDEN_PLAYERS.add(uuid);
            BetterAdminUtilitiesNetwork.sendHiddenStateToAll(uuid, true);
            if (self) {
                target.m_213846_(successMessage("Hide mode enabled."));
            } else {
                actor.m_213846_(successMessage("Enabled hide mode for " + target.m_36316_().getName() + "."));
                target.m_213846_(infoMessage(actor.m_36316_().getName() + " enabled your hide mode."));
            }
        }
    }

    private static boolean isHidden(Player player) {
        return HIDDEN_PLAYERS.contains(player.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only hidden ids are replayed, as true, because an id that is absent means visible. This
        // gives the new client the states that were set before it connected.
        if (event.getEntity() instanceof ServerPlayer p) {
            for (UUID hiddenId : HIDDEN_PLAYERS) {
                BetterAdminUtilitiesNetwork.sendHiddenStateToPlayer(p, hiddenId, true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // remove returns true only if the UUID was present, so the broadcast fires only for a
            // player who was hidden. Hide mode therefore does not carry over to the next login.
            if (HIDDEN_PLAYERS.remove(p.m_20148_())) {
                BetterAdminUtilitiesNetwork.sendHiddenStateToAll(p.m_20148_(), false);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Setting the new target to null keeps a mob from choosing a hidden player as its target.
        if (event.getNewTarget() instanceof Player p && isHidden(p)) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // The attack, hurt and damage events are each cancelled for a hidden player, so the harm
        // is stopped at whichever of these stages fires.
        if (event.getEntity() instanceof Player p && isHidden(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player p && isHidden(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof Player p && isHidden(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only entity hits are checked, so a projectile striking a block is left alone.
        if (event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() instanceof Player p && isHidden(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // The UUID comparison lets a hidden player still act on themselves, while attacks on them
        // by anyone else are cancelled.
        if (event.getTarget() instanceof Player p && isHidden(p) && !event.getEntity().m_20148_().equals(p.m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The same rule as for attacks: other players cannot interact with a hidden player.
        if (event.getTarget() instanceof Player p && isHidden(p) && !event.getEntity().m_20148_().equals(p.m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // The same rule again, applied to interactions at a specific point on the hidden player.
        if (event.getTarget() instanceof Player p && isHidden(p) && !event.getEntity().m_20148_().equals(p.m_20148_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Builds "[Hide] " with dark gray brackets and an aqua bold label, shared by all three message
     * kinds below.
     */
    private static MutableComponent prefix() {
        return Component.m_237113_("[")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("Hide").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Green text is used for confirmations sent to the player who toggled.
     */
    private static MutableComponent successMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Red text is used for refusals: wrong source, missing permission or a disabled config.
     */
    private static MutableComponent errorMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.RED));
    }

    /**
     * Yellow text is used to notify a target whose hide mode was changed by another player.
     */
    private static MutableComponent infoMessage(String text) {
        return prefix().m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW));
    }
}
