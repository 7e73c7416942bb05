/*
 * Drives freeze and hide through commands, key presses and client ticks. Freeze snaps frozen
 * players and mobs back to where they were frozen, cancels a frozen player's block breaking,
 * clicking, using and attacking, skips ops, and ends when the player leaves. Hide stops mobs from
 * targeting or hurting the hidden player and other players from hitting or using it, and it ends
 * on relog. The client marks other hidden players invisible but leaves its own player and any
 * outside invisibility alone.
 */
package net.mcreator.betteradminutilities;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A8-A12: freeze with its client particles, hide with its key and client view. */
class FreezeHideTest extends GameTest {
	@Test
	void freezeHoldsEntitiesAndBlocksFrozenPlayers() throws Exception {
		start();
		game.join("Admin", true);
		game.join("Bob", false);
		game.spawn("zombie", 5, 64, 5, false, false);
		assertEquals(1, game.command("Admin", "freeze everything"));
		// Bob and zombie1 are frozen and the op Admin is skipped, giving 2 frozen, 0 already
		// frozen and 1 skipped.
		assertEquals("[Freeze] Freeze everything result: 2 frozen, 0 already frozen, 1 skipped.", last("Admin"));
		assertEquals(List.of("[Freeze] You have been frozen."), game.chat("Bob"));
		game.move("Bob", 9, 70, 9, false);
		game.move("zombie1", 1, 64, 1, false);
		// After one tick both movers are back: Bob at his join spot 0.5/64/0.5 and the zombie at
		// its spawn 5/64/5.
		game.tick(1);
		assertAt("Bob", 0.5, 64.0, 0.5);
		assertAt("zombie1", 5.0, 64.0, 5.0);
		// True here means the action was cancelled; after the unfreeze the same call returns
		// false.
		assertTrue(game.breakBlock("Bob"));
		assertTrue(game.click("Bob"));
		assertTrue(game.use("Bob"));
		assertEquals("AttackEntityEvent", game.attack("Bob", "zombie1"));

		game.command("Admin", "unfreeze Bob");
		assertEquals("[Freeze] Unfreeze result: 1 unfrozen, 0 already unfrozen, 0 skipped.", last("Admin"));
		assertEquals("[Freeze] You have been unfrozen.", last("Bob"));
		game.move("Bob", 9, 70, 9, false);
		game.tick(1);
		assertAt("Bob", 9.0, 70.0, 9.0);
		assertFalse(game.breakBlock("Bob"));

		game.command("Admin", "freeze Bob");
		// Leaving drops the freeze, so after rejoining Bob moves freely and can use items.
		game.leave("Bob");
		game.join("Bob", false);
		game.move("Bob", 2, 64, 2, false);
		game.tick(1);
		assertAt("Bob", 2.0, 64.0, 2.0);
		assertFalse(game.use("Bob"));
	}

	@Test
	void freezeSkipsOpsAndCountsAlreadyFrozen() throws Exception {
		start();
		game.join("Admin", true);
		game.join("Carl", false);
		game.command("Admin", "freeze Carl");
		// Carl, frozen just before, counts as already frozen and the op Admin as skipped, so
		// nothing new is frozen.
		game.command("Admin", "freeze @a");
		assertEquals("[Freeze] Freeze result: 0 frozen, 1 already frozen, 1 skipped.", last("Admin"));
		game.move("Admin", 7, 64, 7, false);
		game.tick(1);
		assertAt("Admin", 7.0, 64.0, 7.0);
		assertFalse(game.breakBlock("Admin"));
	}

	@Test
	void clientShowsSnowflakesOverFrozenEntitiesEveryEightTicks() throws Exception {
		start();
		game.spawn("zombie", 2.5, 64, 2.5, false, false);
		game.console("freeze zombie1");
		game.join("Admin", true);
		// Particles come only on every eighth client tick: seven ticks show none, and the eighth
		// adds one.
		game.tick(7);
		assertEquals(List.of(), particles());
		game.tick(1);
		assertEquals(1, particles().size());
		ClientLevel.Particle snow = particles().get(0);
		assertEquals("snowflake", snow.type().name());
		// The snowflake sits at the zombie's x and z and 2.3 above its feet, 64 + 2.3 = 66.3; y is
		// rounded to three decimals to absorb float error.
		assertEquals(List.of(2.5, 66.3, 2.5), List.of(snow.x(), Math.round(snow.y() * 1000) / 1000.0, snow.z()));

		game.command("Admin", "unfreeze zombie1");
		// An unfrozen zombie gets no new particle over the next eight ticks, while refreezing adds
		// one more, for 2.
		game.tick(8);
		assertEquals(1, particles().size());
		game.command("Admin", "freeze zombie1");
		game.tick(8);
		assertEquals(2, particles().size());

		// Unfrozen while the client is away: only the logout clear keeps the old id from showing again.
		game.leave("Admin");
		game.console("unfreeze zombie1");
		game.join("Admin", true);
		game.tick(8);
		assertEquals(List.of(), particles());
	}

	@Test
	void hiddenPlayersCannotBeTargetedHitOrTouched() throws Exception {
		start();
		game.join("Admin", true);
		game.join("Bob", true);
		ServerPlayer carl = game.join("Carl", false);
		game.spawn("zombie", 3, 64, 3, false, false);
		assertEquals(1, game.command("Bob", "hide"));
		assertEquals("[Hide] Hide mode enabled.", last("Bob"));
		// Hidden Bob cannot be targeted by the zombie, the zombie's attack on him is cancelled,
		// and his own shot is cancelled too.
		assertNull(game.target("zombie1", "Bob"));
		assertEquals("LivingAttackEvent", game.attack("zombie1", "Bob"));
		assertTrue(game.shoot("Bob"));
		assertEquals("AttackEntityEvent", game.attack("Carl", "Bob"));
		assertTrue(game.interact("Carl", "Bob"));
		// Hiding protects only Bob: his hit on Carl goes through, and the zombie can still target
		// Carl.
		assertNull(game.attack("Bob", "Carl"));
		assertSame(carl, game.target("zombie1", "Carl"));

		game.leave("Admin");
		game.join("Admin", true);
		game.tick(1);
		// An Admin client that joins after the hide still sees Bob invisible.
		assertTrue(onClient("Bob").isInvisible());

		game.leave("Bob");
		game.join("Bob", true);
		game.tick(1);
		// Rejoining ends hide mode, so the zombie's attack is no longer cancelled and the client
		// shows Bob again.
		assertNull(game.attack("zombie1", "Bob"));
		assertFalse(onClient("Bob").isInvisible());

		assertEquals(1, game.command("Admin", "hide Carl on"));
		assertTrue(game.shoot("Carl"));
		// Without on or off the command toggles, so Carl's hide goes off and his shot is no longer
		// cancelled.
		assertEquals(1, game.command("Admin", "hide Carl"));
		assertFalse(game.shoot("Carl"));
		assertEquals(List.of("[Hide] Admin enabled your hide mode.", "[Hide] Admin disabled your hide mode."), game.chat("Carl"));
		assertEquals(List.of("[Hide] Enabled hide mode for 1 player(s).", "[Hide] Toggled hide mode for 1 player(s)."), game.chat("Admin"));
	}

	@Test
	void hideKeyTogglesTheLocalPlayer() throws Exception {
		start();
		game.join("Admin", true);
		game.spawn("zombie", 3, 64, 3, false, false);
		// The key press is acted on only after a tick.
		game.press("o");
		game.tick(1);
		assertEquals("[Hide] Hide mode enabled.", last("Admin"));
		assertEquals("LivingAttackEvent", game.attack("zombie1", "Admin"));
		game.press("o");
		game.tick(1);
		assertEquals("[Hide] Hide mode disabled.", last("Admin"));
		assertNull(game.attack("zombie1", "Admin"));
	}

	@Test
	void hideKeyRefusedForNonOps() throws Exception {
		start();
		game.join("Carl", false);
		game.spawn("zombie", 3, 64, 3, false, false);
		game.press("o");
		game.tick(1);
		// A non-op gets a refusal and stays unhidden, so the zombie's attack is not cancelled.
		assertEquals(List.of("[Hide] You do not have permission to use hide mode."), game.chat("Carl"));
		assertNull(game.attack("zombie1", "Carl"));
	}

	@Test
	void clientHidesOtherHiddenPlayersButNeverItsOwn() throws Exception {
		start();
		game.join("Admin", true);
		game.join("Bob", false);
		game.command("Admin", "hide on");
		game.command("Admin", "hide Bob on");
		game.tick(1);
		assertTrue(onClient("Bob").isInvisible());
		assertEquals(false, game.drawn("Bob"));
		// f_91074_ stays visible even though Admin is hidden.
		assertFalse(game.client().f_91074_.isInvisible());

		game.command("Admin", "hide Bob off");
		game.tick(1);
		assertFalse(onClient("Bob").isInvisible());
		assertEquals(true, game.drawn("Bob"));

		// Bob turns invisible some other way (an effect): the client leaves that flag alone.
		onClient("Bob").m_6842_(true);
		game.tick(1);
		// Invisibility set through m_6842_ rather than through hide survives the next client tick.
		assertTrue(onClient("Bob").isInvisible());
	}

	private List<ClientLevel.Particle> particles() {
		return game.client().f_91073_.getParticles();
	}

	private AbstractClientPlayer onClient(String name) {
		// Throws if no player in the client level has this name.
		return game.client().f_91073_.m_6907_().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
	}
}
