/*
 * Checks hide mode from the /hide command, the hide key and the client's rendering. A hidden
 * player is shielded from mobs, players and interaction. The state reaches joining clients and is
 * cleared on logout and by leaving. The key obeys the operator check and the config switch.
 */
package net.mcreator.betteradminutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** B11 /hide, B12 the hide key, B13 hidden players on the client. */
class HideTest extends GameTestBase {
	@Test
	void hiddenPlayerIsShieldedUntilToggledBack() {
		game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", true);
		game.join("Carol", false);
		game.spawn("zombie", 2, 64, 2, false, false);
		assertEquals(1, game.command("Admin", "hide Bob"));
		assertEquals(List.of("[Hide] Enabled hide mode for Bob."), game.chat("Admin"));
		assertEquals(List.of("[Hide] Admin enabled your hide mode."), game.chat("Bob"));
		// While Bob is hidden, the zombie finds no target, both attacks are stopped at the named
		// events and his health stays at 20.
		assertNull(game.target("zombie1", "Bob"));
		assertEquals("LivingAttackEvent", game.attack("zombie1", "Bob"));
		assertEquals("AttackEntityEvent", game.attack("Carol", "Bob"));
		// In these tests, shoot and interact return true only while the player is hidden.
		assertTrue(game.shoot("Bob"));
		assertTrue(game.interact("Carol", "Bob"));
		assertEquals(20.0F, bob.getHealth());
		// A /hide with no name toggles the caller, here switching Bob's own hide off.
		assertEquals(1, game.command("Bob", "hide"));
		assertEquals("[Hide] Hide mode disabled.", last("Bob"));
		assertSame(bob, game.target("zombie1", "Bob"));
		assertNull(game.attack("Carol", "Bob"));
		assertFalse(game.shoot("Bob"));
		assertFalse(game.interact("Carol", "Bob"));
	}

	@Test
	void joinerIsSentHiddenIdsClientClearsOnLogoutAndLeavingUnhides() {
		game.join("Admin", true);
		game.join("Bob", true);
		game.command("Bob", "hide");
		game.leave("Admin");
		// Admin rejoins after Bob hid, so Admin's client must get the hidden id to skip drawing
		// Bob.
		game.join("Admin", true);
		game.tick(1);
		assertEquals(Boolean.FALSE, game.drawn("Bob"));
		game.leave("Admin");
		// Bob unhides while Admin is away. Admin's client must have dropped the old id on logout
		// to draw Bob again.
		game.command("Bob", "hide");
		game.join("Admin", true);
		game.tick(1);
		assertEquals(Boolean.TRUE, game.drawn("Bob"));
		game.command("Bob", "hide");
		// Leaving while hidden unhides Bob.
		game.leave("Bob");
		game.join("Bob", true);
		game.tick(1);
		assertEquals(Boolean.TRUE, game.drawn("Bob"));
		assertFalse(game.shoot("Bob"));
	}

	@Test
	void hideKeyTogglesTheLocalPlayerUnlessDisabled() throws IOException {
		game.join("Admin", true);
		// Each press of o toggles the local player's hide.
		game.press("o");
		game.tick(1);
		assertTrue(game.shoot("Admin"));
		game.press("o");
		game.tick(1);
		assertFalse(game.shoot("Admin"));
		write("settings.properties", "hideCommandEnabled=false\n");
		// With the command disabled in the reloaded config, the key is refused and Admin stays
		// unhidden.
		game.console("betteradminutilities reload");
		game.press("o");
		game.tick(1);
		assertFalse(game.shoot("Admin"));
		assertEquals(List.of("[Hide] Hide mode enabled.", "[Hide] Hide mode disabled.", "[Hide] /hide is disabled in the config."),
				game.chat("Admin"));
	}

	@Test
	void hideKeyRefusedForNonOp() {
		game.join("Bob", false);
		game.press("o");
		game.tick(1);
		assertEquals(List.of("[Hide] You do not have permission to use hide mode."), game.chat("Bob"));
		assertFalse(game.shoot("Bob"));
	}

	@Test
	void clientHidesOtherHiddenPlayersButShowsTheLocalOne() {
		game.join("Admin", true);
		game.join("Bob", false);
		game.tick(1);
		assertEquals(Boolean.TRUE, game.drawn("Bob"));
		// @a matches both players, hence 2.
		assertEquals(2, game.command("Admin", "hide @a"));
		game.tick(1);
		assertTrue(view("Bob").isInvisible());
		assertEquals(Boolean.FALSE, game.drawn("Bob"));
		// The local player's own view stays visible though hidden.
		assertFalse(view("Admin").isInvisible());
		game.command("Admin", "hide Bob");
		game.tick(1);
		assertFalse(view("Bob").isInvisible());
		assertEquals(Boolean.TRUE, game.drawn("Bob"));

		// Bob turns invisible some other way (an effect): the client leaves that flag alone.
		view("Bob").m_6842_(true);
		game.tick(1);
		assertTrue(view("Bob").isInvisible());
	}

	private AbstractClientPlayer view(String name) {
		// Throws if the client has no player of that name.
		return game.client().f_91073_.m_6907_().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
	}
}
