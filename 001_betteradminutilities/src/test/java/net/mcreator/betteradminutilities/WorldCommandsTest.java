/*
 * Covers /pvp, /randomtp and /clearlag. With PvP off only a player hitting a player is cancelled,
 * and each switch is written to the config file. /randomtp looks for the highest spot in the given
 * box with air at feet and head, swapping reversed bounds, and reports when none exists. /clearlag
 * removes unprotected entities of a chosen kind from every level.
 */
package net.mcreator.betteradminutilities;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A5-A7: the PvP switch, /randomtp and /clearlag. */
class WorldCommandsTest extends GameTest {
	@Test
	void pvpSwitchCancelsOnlyPlayerAttacksOnPlayersAndIsSaved() throws Exception {
		start();
		ServerPlayer admin = game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		game.spawn("zombie", 2, 64, 2, false, false);
		assertEquals(1, game.command("Admin", "pvp disable"));
		assertEquals("[PvP] PvP has been disabled.", last("Admin"));
		assertEquals("false", config().getProperty("pvp_enabled"));
		// Bob's hit on Admin is cancelled, and Admin keeps 20 health.
		assertEquals("LivingAttackEvent", game.attack("Bob", "Admin"));
		assertEquals(20.0F, admin.getHealth());
		// The zombie's hit is not a player attack, so it lands and Bob drops to 19.
		assertNull(game.attack("zombie1", "Bob"));
		assertEquals(19.0F, bob.getHealth());
		game.command("Admin", "pvp status");
		assertEquals("[PvP] PvP is currently disabled.", last("Admin"));

		assertEquals(1, game.command("Admin", "pvp enable"));
		assertEquals("[PvP] PvP has been enabled.", last("Admin"));
		assertEquals("true", config().getProperty("pvp_enabled"));
		// Once PvP is enabled the same hit goes through and Admin drops to 19.
		assertNull(game.attack("Bob", "Admin"));
		assertEquals(19.0F, admin.getHealth());
	}

	@Test
	void randomTpLandsOnTheHighestSafeSpot() throws Exception {
		start();
		game.join("Admin", true);
		game.join("Bob", false);
		// Column 3/3 from the top: 70-68 stand on air, 67 on water, 66 is water, 65 stone, 64 has stone at the head,
		// 63 is stone, 62 has stone at the head; 61 is the first spot with air at feet and head and stone below.
		game.setBlock(3, 66, 3, BlockState.WATER);
		game.setBlock(3, 65, 3, BlockState.STONE);
		game.setBlock(3, 62, 3, BlockState.AIR);
		game.setBlock(3, 61, 3, BlockState.AIR);
		assertEquals(1, game.command("Admin", "randomtp Bob 3 3 60 70 3 3"));
		// The player lands at the block centre, x and z plus 0.5, with y the feet level found.
		assertAt("Bob", 3.5, 61.0, 3.5);
		assertEquals(List.of("[RTP] You were teleported to X=3 Y=61 Z=3."), game.chat("Bob"));
		assertEquals(List.of("[RTP] Safely teleported 1 player(s)."), game.chat("Admin"));
	}

	@Test
	void randomTpSwapsReversedBoundsAndReportsNoSafeSpot() throws Exception {
		start();
		game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		// Bounds given high to low are swapped, so x runs 5 to 9, y 60 to 80 and z −6 to −2;
		// centring gives x 5.5 to 9.5 and z −5.5 to −1.5.
		assertEquals(1, game.command("Admin", "randomtp Bob 9 5 80 60 -2 -6"));
		assertTrue(bob.m_20185_() >= 5.5 && bob.m_20185_() <= 9.5, "x " + bob.m_20185_());
		// In the unchanged terrain, 64 is the highest safe spot between 60 and 80.
		assertEquals(64.0, bob.m_20186_());
		assertTrue(bob.m_20189_() >= -5.5 && bob.m_20189_() <= -1.5, "z " + bob.m_20189_());

		double x = bob.m_20185_();
		double z = bob.m_20189_();
		// After the swap, y 0 to 50 holds no safe spot, so the result is 0, Bob stays put, and
		// Admin gets both the per-player line and the summary line.
		assertEquals(0, game.command("Admin", "randomtp Bob 0 0 50 0 0 0"));
		assertEquals(List.of("[RTP] Safely teleported 1 player(s).", "[RTP] Could not find a safe location for Bob.",
				"[RTP] No players were teleported."), game.chat("Admin"));
		assertAt("Bob", x, 64.0, z);
	}

	@Test
	void clearLagRemovesUnprotectedEntitiesInEveryLevel() throws Exception {
		start();
		game.join("Admin", true);
		for (String kind : List.of("item", "xp", "arrow", "zombie", "wolf", "villager", "armor_stand", "item_frame", "glow_item_frame")) {
			game.spawn(kind, 1, 64, 1, false, false);
		}
		// zombie2 and wolf2 are spawned with one of the two flags set each, and both survive, as
		// do the villager, the armor stand and both item frames.
		game.spawn("zombie", 1, 64, 1, true, false);
		game.spawn("wolf", 1, 64, 1, false, true);
		game.spawn("zombie", 1, 64, 1, false, false);
		// zombie3 moves into the other level and is still removed.
		game.move("zombie3", 1, 70, 1, true);
		Set<String> kept = Set.of("Admin", "zombie2", "wolf2", "villager1", "armor_stand1", "item_frame1", "glow_item_frame1");

		assertEquals(1, game.command("Admin", "clearlag entities"));
		// Removed are the item, the xp orb, the arrow, zombie1, wolf1 and zombie3: six in all.
		assertEquals("[ClearLag] Removed 6 entities.", last("Admin"));
		assertEquals(kept, names());

		for (String kind : List.of("item", "xp", "arrow", "zombie")) {
			game.spawn(kind, 1, 64, 1, false, false);
		}
		game.command("Admin", "clearlag xp");
		game.command("Admin", "clearlag projectiles");
		game.command("Admin", "clearlag items");
		game.command("Admin", "clearlag mobs");
		// Index 0 is the earlier "Removed 6 entities." line; each narrower mode removes only its
		// own kind and uses a singular noun for a count of 1.
		assertEquals(List.of("[ClearLag] Removed 1 XP orb.", "[ClearLag] Removed 1 projectile.", "[ClearLag] Removed 1 dropped item.",
				"[ClearLag] Removed 1 mob."), game.chat("Admin").subList(1, 5));
		assertEquals(kept, names());
	}
}
