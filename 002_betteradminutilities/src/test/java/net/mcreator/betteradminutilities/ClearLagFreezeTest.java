/*
 * Drives clear-lag and freeze through the game harness and checks both server results and client
 * particles. Entities are named by kind and count (zombie1, zombie2, ...). Tests issue commands as
 * a player or the console, then read chat through last() and game.chat(), presence through
 * exists() and positions through assertAt().
 */
package net.mcreator.betteradminutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** B8 clear lag, B9 freeze, B10 the frozen particles on the client. */
class ClearLagFreezeTest extends GameTestBase {
	@Test
	void clearLagEntitiesKeepsProtectedOnesInEveryLevel() {
		game.join("Admin", true);
		game.spawn("zombie", 1, 64, 1, false, false);
		// Only this zombie, spawned with the first flag set, and the first wolf, spawned with the
		// second flag set, are expected to survive among the zombies and wolves.
		game.spawn("zombie", 1, 64, 1, true, false);
		game.spawn("zombie", 1, 64, 1, false, false);
		// The true flag moves zombie3 into the Nether (TpaTest shows this for a player), so its
		// removal shows the sweep reaches beyond the spawn level.
		game.move("zombie3", 1, 64, 1, true);
		game.spawn("wolf", 1, 64, 1, false, true);
		game.spawn("wolf", 1, 64, 1, false, false);
		for (String kind : List.of("villager", "armor_stand", "item_frame", "glow_item_frame", "item", "xp", "arrow")) {
			game.spawn(kind, 1, 64, 1, false, false);
		}
		// Besides Admin there are 12 entities: 3 zombies, 2 wolves and 7 other kinds. Six of them
		// are expected to go.
		assertEquals(1, game.console("clearlag entities"));
		assertEquals("[Admin] Removed 6 entities.", last("Server"));
		for (String gone : List.of("zombie1", "zombie3", "wolf2", "item1", "xp1", "arrow1")) {
			assertFalse(exists(gone), gone);
		}
		for (String kept : List.of("Admin", "zombie2", "wolf1", "villager1", "armor_stand1", "item_frame1", "glow_item_frame1")) {
			assertTrue(exists(kept), kept);
		}
	}

	@Test
	void clearLagKindsRemoveOnlyTheirKind() {
		game.join("Admin", true);
		for (String kind : List.of("item", "item", "xp", "arrow", "zombie", "villager", "armor_stand")) {
			game.spawn(kind, 1, 64, 1, false, false);
		}
		game.console("clearlag items");
		assertTrue(exists("xp1") && exists("arrow1") && exists("zombie1"));
		game.console("clearlag xp");
		game.console("clearlag projectiles");
		game.console("clearlag mobs");
		assertEquals(List.of("[Admin] Removed 2 dropped items.", "[Admin] Removed 1 XP orb.", "[Admin] Removed 1 projectile.",
				"[Admin] Removed 1 mob."), game.chat("Server"));
		assertFalse(exists("item2") || exists("xp1") || exists("arrow1") || exists("zombie1"));
		assertTrue(exists("Admin") && exists("villager1") && exists("armor_stand1"));
	}

	@Test
	void freezeHoldsEntitiesAndBlocksFrozenPlayers() {
		game.join("Admin", true);
		game.join("Bob", false);
		game.spawn("zombie", 5, 64, 5, false, false);
		// Of Admin, Bob and zombie1, two are frozen and one is skipped. Admin moves freely below,
		// so Admin is the skipped one.
		assertEquals(1, game.command("Admin", "freeze everything"));
		assertEquals("[Freeze] Freeze everything result: 2 frozen, 0 already frozen, 1 skipped.", last("Admin"));
		assertEquals(List.of("[Freeze] You have been frozen."), game.chat("Bob"));
		game.move("zombie1", 9, 70, 9, false);
		game.move("Bob", 3, 64, 3, false);
		game.move("Admin", 7, 64, 7, false);
		// After one tick the frozen ones are back in place, Bob at his join spot of 0.5, 64, 0.5,
		// while Admin keeps his move.
		game.tick(1);
		assertAt("zombie1", 5, 64, 5);
		assertAt("Bob", 0.5, 64, 0.5);
		assertAt("Admin", 7, 64, 7);
		// True, or an event name from attack, marks the action as stopped. Unfrozen players get
		// false or null.
		assertTrue(game.breakBlock("Bob"));
		assertTrue(game.click("Bob"));
		assertTrue(game.use("Bob"));
		assertEquals("AttackEntityEvent", game.attack("Bob", "zombie1"));
		assertFalse(game.breakBlock("Admin"));
		game.command("Admin", "unfreeze Bob");
		assertEquals("[Freeze] Unfreeze result: 1 unfrozen, 0 already unfrozen, 0 skipped.", last("Admin"));
		assertEquals("[Freeze] You have been unfrozen.", last("Bob"));
		assertFalse(game.breakBlock("Bob"));
		assertNull(game.attack("Bob", "zombie1"));
		game.move("Bob", 3, 64, 3, false);
		game.tick(1);
		assertAt("Bob", 3, 64, 3);
	}

	@Test
	void joinerIsSentFrozenIdsAndFrozenLeaverIsReleased() {
		game.spawn("zombie", 5, 64, 5, false, false);
		// zombie1 is frozen before Alice's client joins, so its later snowflake shows that joining
		// clients receive the frozen ids.
		game.console("freeze zombie1");
		game.join("Alice", true);
		game.join("Bob", false);
		game.console("freeze Bob");
		game.leave("Bob");
		// Leaving while frozen released Bob: after rejoining he can break blocks and move.
		game.join("Bob", false);
		assertFalse(game.breakBlock("Bob"));
		game.move("Bob", 3, 64, 3, false);
		game.tick(8);
		assertAt("Bob", 3, 64, 3);
		assertEquals(List.of("snowflake at 5.0"), particles());
	}

	@Test
	void clientShowsSnowflakeAboveFrozenEntitiesEveryEightTicks() {
		game.join("Alice", true);
		game.spawn("zombie", 5, 64, 6, false, false);
		game.console("freeze zombie1");
		// No snowflake appears in the first 7 ticks. The 8th tick adds one.
		game.tick(7);
		assertEquals(List.of(), particles());
		game.tick(1);
		List<ClientLevel.Particle> shown = game.client().f_91073_.getParticles();
		assertEquals(1, shown.size());
		assertEquals("snowflake", shown.get(0).type().name());
		assertEquals(5.0D, shown.get(0).x());
		// The expected height is about 66.3 (64 + 1.95F + 0.35), compared within 1e-9 to allow for
		// rounding.
		assertEquals(64.0D + 1.95F + 0.35D, shown.get(0).y(), 1e-9);
		assertEquals(6.0D, shown.get(0).z());
		// shown is the list fetched earlier, so this relies on getParticles returning the live
		// list. At 16 ticks it holds 2.
		game.tick(8);
		assertEquals(2, shown.size());
		game.console("unfreeze zombie1");
		game.tick(8);
		assertEquals(2, shown.size());
		game.console("freeze zombie1");
		// zombie1 is unfrozen while Alice is away. Her rejoined client must not keep the old id,
		// so no snowflake appears.
		game.leave("Alice");
		game.console("unfreeze zombie1");
		game.join("Alice", true);
		game.tick(8);
		assertEquals(List.of(), particles());
	}

	private List<String> particles() {
		return game.client().f_91073_.getParticles().stream().map(p -> p.type().name() + " at " + p.x()).toList();
	}

	private void assertAt(String name, double x, double y, double z) {
		Entity entity = game.entity(name);
		assertEquals(List.of(x, y, z), List.of(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), name);
	}
}
