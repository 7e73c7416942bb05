/*
 * Registers a /clearlag command with five subcommands. Each one deletes a category of entities
 * across every server level and reports how many it removed. Nothing is registered when
 * enable_clearlag is false, and that setting is checked only when commands are registered. Each
 * subcommand passes a filter to removeMatchingEntities, which collects matches from all levels
 * before removing them, then sends a success message through AdminMessages with the noun made
 * plural to fit the count. The mobs and entities filters spare named mobs, villagers and tamed
 * pets through isProtectedMob.
 */
package net.mcreator.betteradminutilities;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /clearlag command group for lag reduction on the server.
 */
@Mod.EventBusSubscriber(modid = "betteradminutilities", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClearLagManager
{

	/**
	 * Shared by all five messages so every clearlag reply uses one colour.
	 */
	private static final ChatFormatting CLEARLAG_COLOR = ChatFormatting.DARK_AQUA;

	private ClearLagManager()
	{
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event)
	{
		// Calling reload does not re-register commands, which is why the config header asks for a
		// restart after changing enable_* values.
		if (!AdminUtilitiesServerConfig.get().isClearLagEnabled())
			return;

		// The bare /clearlag node has no executes, so it only runs with one of the five literals
		// after it.
		event.getDispatcher().register(
				Commands.m_82127_("clearlag")
						.requires(source -> source.m_6761_(2))
						.then(Commands.m_82127_("items").executes(ClearLagManager::runClearItems))
						.then(Commands.m_82127_("mobs").executes(ClearLagManager::runClearMobs))
						.then(Commands.m_82127_("projectiles").executes(ClearLagManager::runClearProjectiles))
						.then(Commands.m_82127_("xp").executes(ClearLagManager::runClearXp))
						.then(Commands.m_82127_("entities").executes(ClearLagManager::runClearEntities))
		);
	}

	private static int runClearItems(CommandContext<CommandSourceStack> context)
	{
		final int removedCount = removeMatchingEntities(context, entity -> entity instanceof ItemEntity && entity.m_6084_());
		// A count of 1 gives "item"; 0 or 2 gives "items".
		context.getSource().m_288197_(
				() -> AdminMessages.success("ClearLag", CLEARLAG_COLOR,
						"Removed " + removedCount + " dropped item" + (removedCount == 1 ? "" : "s") + "."),
				true
		);

		return Command.SINGLE_SUCCESS;
	}

	private static int runClearMobs(CommandContext<CommandSourceStack> context)
	{
		// Players and armor stands are excluded by name because they are LivingEntity instances
		// too.
		final int removedCount = removeMatchingEntities(context, entity ->
				entity instanceof LivingEntity
						&& !(entity instanceof ServerPlayer)
						&& !(entity instanceof ArmorStand)
						&& entity.m_6084_()
						&& !isProtectedMob(entity));

		context.getSource().m_288197_(
				() -> AdminMessages.success("ClearLag", CLEARLAG_COLOR,
						"Removed " + removedCount + " mob" + (removedCount == 1 ? "" : "s") + "."),
				true
		);

		return Command.SINGLE_SUCCESS;
	}

	private static int runClearProjectiles(CommandContext<CommandSourceStack> context)
	{
		// The instanceof test matches every class extending Projectile.
		final int removedCount = removeMatchingEntities(context, entity -> entity instanceof Projectile && entity.m_6084_());

		context.getSource().m_288197_(
				() -> AdminMessages.success("ClearLag", CLEARLAG_COLOR,
						"Removed " + removedCount + " projectile" + (removedCount == 1 ? "" : "s") + "."),
				true
		);

		return Command.SINGLE_SUCCESS;
	}

	private static int runClearXp(CommandContext<CommandSourceStack> context)
	{
		final int removedCount = removeMatchingEntities(context, entity -> entity instanceof ExperienceOrb && entity.m_6084_());

		context.getSource().m_288197_(
				() -> AdminMessages.success("ClearLag", CLEARLAG_COLOR,
						"Removed " + removedCount + " XP orb" + (removedCount == 1 ? "" : "s") + "."),
				true
		);

		return Command.SINGLE_SUCCESS;
	}

	private static int runClearEntities(CommandContext<CommandSourceStack> context)
	{
		// Order matters here. Players are rejected first, and decorations are rejected before the
		// LivingEntity branch. An unnamed zombie is removed, a named one is kept by
		// isProtectedMob, and anything that fits no branch reaches the final false.
		final int removedCount = removeMatchingEntities(context, entity ->
		{
			if (!entity.m_6084_())
				return false;

			if (entity instanceof ServerPlayer)
				return false;
			    
			if (entity instanceof ItemEntity)
				return true;
			if (entity instanceof ExperienceOrb)
				return true;
			if (entity instanceof Projectile)
				return true;
			// Returning early keeps armor stands and both frame types out of the LivingEntity
			// branch below.
			if (entity instanceof ArmorStand || entity instanceof ItemFrame || entity instanceof GlowItemFrame)
				return false;
			if (entity instanceof LivingEntity)
				return !isProtectedMob(entity);

			return false;
		});

		context.getSource().m_288197_(
				() -> AdminMessages.success("ClearLag", CLEARLAG_COLOR,
						"Removed " + removedCount + " entit" + (removedCount == 1 ? "y" : "ies") + "."),
				true
		);

		return Command.SINGLE_SUCCESS;
	}

	/**
	 * Skips named mobs (custom name), villagers, and tamed pets.
	 */
	private static boolean isProtectedMob(Entity entity)
	{
		// Entities that are not living are never protected. For living ones, any single check
		// below is enough to keep them.
		if (entity instanceof LivingEntity living)
		{
			if (living.m_8077_())
				return true;
			if (living instanceof Villager)
				return true;
			// Only TamableAnimal instances are tested for the tame flag; other animals fall
			// through to false.
			if (living instanceof TamableAnimal tamable && tamable.m_21824_())
				return true;
		
			return false;
		}
		
		return false;
	}

	private static int removeMatchingEntities(CommandContext<CommandSourceStack> context, EntityFilter filter)
	{
		// Matches are collected first and removed only after both loops, so nothing is removed
		// while a level's entities are still being iterated.
		final List<Entity> toRemove = new ArrayList<>();

		// Covers every level the server returns, so one command clears them all at once.
		for (ServerLevel level : context.getSource().m_81377_().m_129785_())
		{
			for (Entity entity : level.m_8583_())
			{
				if (filter.matches(entity))
					toRemove.add(entity);
			}
		}

		for (Entity entity : toRemove)
			entity.m_146870_();

		// Returns the number matched. With no matches the list is empty and the caller reports,
		// for example, "Removed 0 dropped items."
		return toRemove.size();
	}

	/**
	 * Target type for the filter lambdas passed in by each subcommand.
	 */
	@FunctionalInterface
	private interface EntityFilter
	{

		boolean matches(Entity entity);
	}
}
