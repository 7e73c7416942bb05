/*
 * Lets operators freeze chosen entities, or every entity in the server's levels, in place and
 * release them again, while keeping clients informed of which entity ids are frozen. The freeze
 * and unfreeze commands write the captured dimension and coordinates into the shared FROZEN map,
 * keyed by entity UUID. Each change is sent to all clients through FreezeNetwork. At the end of
 * each server tick, every frozen entity found in the levels is pushed back to its stored
 * coordinates. Block-break, click, item-use and attack events from frozen players are cancelled. A
 * joining player receives the whole frozen set, and a leaving player's own entry is dropped.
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
import net.minecraft.resources.ResourceKey;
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

@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FreezeManager {
    private static final ChatFormatting FREEZE_COLOR = ChatFormatting.AQUA;

    // Server-authoritative frozen state.
    private static final Map<UUID, FrozenState> FROZEN = new HashMap<>();

    static {
        // Channel registration is tied to this class's first use, and FreezeNetwork.register
        // ignores any call after the first.
        FreezeNetwork.register();
    }

    private FreezeManager() {
    }

    // Dimension and position captured when an entity is frozen; used to hold it in place.
    private static class FrozenState {
        private final ResourceKey<Level> dimension;
        private final double x, y, z;

        private FrozenState(ResourceKey<Level> dimension, double x, double y, double z) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    // Players with permission level 2 are immune.
    private static boolean isImmune(Entity e) {
        if (e instanceof ServerPlayer sp) {
            return sp.m_20310_(2);
        }
        return false;
    }

    private static boolean isFrozen(Entity e) {
        // This is a membership test only, and the stored dimension is not consulted. An entity
        // frozen in one dimension still counts as frozen after it moves to another.
        return FROZEN.containsKey(e.m_20148_());
    }

    private static void freezeEntity(Entity e) {
        // The anchor position is captured here, and calling this again would overwrite it. For
        // that reason, both freeze commands check isFrozen first.
        FROZEN.put(e.m_20148_(), new FrozenState(e.m_9236_().m_46472_(), e.m_20185_(), e.m_20186_(), e.m_20189_()));

        e.m_8127_();
        e.m_20153_();
        e.m_20256_(Vec3.f_82478_);

        // Tell all clients this entity is frozen.
        FreezeNetwork.sendFrozenStateToAll(e.m_20148_(), true);
        if (e instanceof ServerPlayer sp) {
            sp.m_213846_(AdminMessages.error("Freeze", FREEZE_COLOR, "You have been frozen."));
        }
    }

    private static void unfreezeEntity(Entity e) {
        // Removing the entry is what ends the per-tick hold and the interaction cancels. No
        // position is restored or changed here.
        FROZEN.remove(e.m_20148_());
        FreezeNetwork.sendFrozenStateToAll(e.m_20148_(), false);
        if (e instanceof ServerPlayer sp) {
            sp.m_213846_(AdminMessages.info("Freeze", FREEZE_COLOR, "You have been unfrozen."));
        }
    }


    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The config is read only while commands are being registered. If freeze is disabled at
        // that moment, neither command exists until the next registration.
        if (!AdminUtilitiesServerConfig.get().isFreezeEnabled()) return;

        // The literal everything branch and the targets selector branch both sit under the level-2
        // requirement set on the root literal.
        event.getDispatcher().register(
                Commands.m_82127_("freeze")
                        .requires(cs -> cs.m_6761_(2))
                        .then(Commands.m_82127_("everything")
                                .executes(FreezeManager::runFreezeEverything))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(FreezeManager::runFreezeTargets))
        );

        event.getDispatcher().register(
                Commands.m_82127_("unfreeze")
                        .requires(cs -> cs.m_6761_(2))
                        .then(Commands.m_82127_("everything")
                                .executes(FreezeManager::runUnfreezeEverything))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(FreezeManager::runUnfreezeTargets))
        );
    }

    /**
     * Reports three tallies. For example, four selected entities, made up of one immune operator,
     * one already frozen entity and two free ones, give "2 frozen, 1 already frozen, 1 skipped".
     * The return value is 1 however many entities changed.
     */
    private static int runFreezeTargets(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.m_91461_(ctx, "targets");
        int changed = 0;
        int skipped = 0;
        int alreadyFrozen = 0;
        for (Entity e : targets) {
            // Immunity is tested before frozen state, so an immune player who is already frozen is
            // counted as skipped rather than already frozen.
            if (isImmune(e)) { skipped++; continue; }
            if (isFrozen(e)) { alreadyFrozen++; continue; }
            freezeEntity(e);
            changed++;
        }
        String msg = "Freeze result: " + changed + " frozen, " + alreadyFrozen + " already frozen, " + skipped + " skipped.";
        // msg is built once after the loop and captured by the feedback supplier, so every
        // recipient sees the same totals.
        ctx.getSource().m_288197_(() -> AdminMessages.success("Freeze", FREEZE_COLOR, msg), true);
        return 1;
    }

    private static int runFreezeEverything(CommandContext<CommandSourceStack> ctx) {
        int changed = 0;
        int skipped = 0;
        int alreadyFrozen = 0;
        // Walks each entity of each level the server reports. Every non-immune, unfrozen one is
        // frozen, and each freeze sends its own packet to all clients.
        for (var level : ctx.getSource().m_81377_().m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (isImmune(e)) { skipped++; continue; }
                if (isFrozen(e)) { alreadyFrozen++; continue; }
                freezeEntity(e);
                changed++;
            }
        }
        String msg = "Freeze everything result: " + changed + " frozen, " + alreadyFrozen + " already frozen, " + skipped + " skipped.";
        ctx.getSource().m_288197_(() -> AdminMessages.success("Freeze", FREEZE_COLOR, msg), true);
        return 1;
    }

    private static int runUnfreezeTargets(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.m_91461_(ctx, "targets");
        int changed = 0;
        int skipped = 0;
        int alreadyUnfrozen = 0;
        for (Entity e : targets) {
            // A frozen target is released even if it has gained immunity since.
            if (isImmune(e) && !isFrozen(e)) { skipped++; continue; }
            // Only non-immune entities that are not frozen reach this count; frozen ones fall
            // through to release whatever their immunity.
            if (!isFrozen(e)) { alreadyUnfrozen++; continue; }
            unfreezeEntity(e);
            changed++;
        }
        String msg = "Unfreeze result: " + changed + " unfrozen, " + alreadyUnfrozen + " already unfrozen, " + skipped + " skipped.";
        ctx.getSource().m_288197_(() -> AdminMessages.success("Freeze", FREEZE_COLOR, msg), true);
        return 1;
    }

    /**
     * Every loaded frozen entity is released. Entries for entities that are not loaded stay in
     * FROZEN.
     */
    private static int runUnfreezeEverything(CommandContext<CommandSourceStack> ctx) {
        // Only a single count is kept here, because immunity plays no part in releasing entities.
        int changed = 0;
        for (var level : ctx.getSource().m_81377_().m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (!isFrozen(e)) continue;
                unfreezeEntity(e);
                changed++;
            }
        }
        String msg = "Unfroze " + changed + " entities.";
        ctx.getSource().m_288197_(() -> AdminMessages.success("Freeze", FREEZE_COLOR, msg), true);
        return 1;
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer joiningPlayer) {
            // Sync current frozen state to the newly joined client.
            for (UUID frozenId : FROZEN.keySet()) {
                // One packet is sent per key in FROZEN, including entries whose entity is not in
                // any level. Only frozen true messages are sent.
                FreezeNetwork.sendFrozenStateToPlayer(joiningPlayer, frozenId, true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Because the entry is dropped at logout, a frozen player who reconnects comes back
            // unfrozen. The broadcast goes out only when an entry was actually removed.
            if (FROZEN.remove(sp.m_20148_()) != null) {
                FreezeNetwork.sendFrozenStateToAll(sp.m_20148_(), false);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, so each tick's movement is undone after it has happened.
        if (event.phase != TickEvent.Phase.END) return;
        // An early exit: with nothing frozen, no level is scanned.
        if (FROZEN.isEmpty()) return;

        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (var level : server.m_129785_()) {
            for (Entity e : level.m_8583_()) {
                FrozenState state = FROZEN.get(e.m_20148_());
                if (state == null) continue;
                // An entity whose current dimension differs from the captured one is left free.
                // Moving it would place it at the stored coordinates in a different dimension from
                // the one they were taken in.
                if (!e.m_9236_().m_46472_().equals(state.dimension)) continue;

                // Keep entity effectively still by forcing position each tick.
                e.m_20256_(Vec3.f_82478_);
                e.f_19789_ = 0.0F;

                // Both branches move the entity to the stored coordinates: players through the
                // connection object they hold, and other entities directly.
                if (e instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9774_(state.x, state.y, state.z, sp.m_146908_(), sp.m_146909_());
                } else {
                    e.m_6021_(state.x, state.y, state.z);
                }
            }
        }
    }


    @SubscribeEvent
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        Player pl = event.getPlayer();
        // The player check is done against null before lookup, and only a player present in FROZEN
        // has the break cancelled.
        if (pl != null && FROZEN.containsKey(pl.m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // This and the three handlers below all cancel on the same single lookup of the acting
        // entity's UUID, with no dimension or position check.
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

}
