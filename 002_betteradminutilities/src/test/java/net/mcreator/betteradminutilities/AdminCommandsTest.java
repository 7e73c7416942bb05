/*
 * Runs the edition 002 admin commands through the game provided by GameTestBase. Replies carry an
 * [Admin] prefix. /fly sets and clears flight flags, /feed and /heal refill food and health,
 * /speed scales from fixed defaults, /pvp cancels player-on-player hurt and saves pvpEnabled, and
 * /randomtp places each target inside a box. The console is refused wherever a player is needed.
 */
package net.mcreator.betteradminutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** B2-B7: fly, feed, heal, speed, PvP, random teleport, plus console refusals. */
class AdminCommandsTest extends GameTestBase {
	@Test
	void flySetsAndClearsMayfly() {
		ServerPlayer admin = game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		assertEquals(1, game.command("Admin", "fly true"));
		assertTrue(admin.m_150110_().f_35936_);
		// Setting f_35935_ by hand shows that fly false clears it along with f_35936_.
		admin.m_150110_().f_35935_ = true;
		game.command("Admin", "fly false");
		assertFalse(admin.m_150110_().f_35936_);
		assertFalse(admin.m_150110_().f_35935_);
		assertEquals(List.of("[Admin] Fly enabled for yourself.", "[Admin] Fly disabled for yourself."), game.chat("Admin"));
		// In the targeted form the target comes before the value.
		assertEquals(1, game.command("Admin", "fly Bob true"));
		assertTrue(bob.m_150110_().f_35936_);
		assertEquals(List.of("[Admin] Fly was enabled for you."), game.chat("Bob"));
		// Self forms reply only to the caller; a targeted form tells the target and gives the
		// caller a count.
		assertEquals("[Admin] Fly enabled for 1 player(s).", last("Admin"));
	}

	@Test
	void feedFillsFoodAndSaturation() {
		ServerPlayer admin = game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		// The two players start at different food levels, and both end at 20 food and 20.0
		// saturation.
		admin.m_36324_().m_38705_(3);
		bob.m_36324_().m_38705_(4);
		game.command("Admin", "feed");
		assertEquals(1, game.command("Admin", "feed Bob"));
		for (ServerPlayer player : List.of(admin, bob)) {
			assertEquals(20, player.m_36324_().getFoodLevel());
			assertEquals(20.0F, player.m_36324_().getSaturation());
		}
		assertEquals(List.of("[Admin] Fed yourself.", "[Admin] Fed 1 player(s)."), game.chat("Admin"));
		assertEquals(List.of("[Admin] Your hunger was restored."), game.chat("Bob"));
	}

	@Test
	void healRestoresHealthFoodAndPutsOutFire() {
		game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		// Health 5, 100 fire ticks and food 2 all get restored: health 20, no fire, and food and
		// saturation at 20.
		bob.m_21153_(5.0F);
		bob.m_7311_(100);
		bob.m_36324_().m_38705_(2);
		assertEquals(1, game.command("Admin", "heal Bob"));
		assertEquals(20.0F, bob.getHealth());
		assertEquals(0, bob.getRemainingFireTicks());
		assertEquals(20, bob.m_36324_().getFoodLevel());
		assertEquals(20.0F, bob.m_36324_().getSaturation());
		assertEquals(List.of("[Admin] You were healed."), game.chat("Bob"));
		assertEquals("[Admin] Healed 1 player(s).", last("Admin"));
		// The self form heals the caller and sends a different reply.
		game.player("Admin").m_21153_(1.0F);
		game.command("Admin", "heal");
		assertEquals(20.0F, game.player("Admin").getHealth());
		assertEquals("[Admin] Healed yourself.", last("Admin"));
	}

	@Test
	void speedScalesFromTheDefaults() {
		game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		// Setting 3 first shows that 2 replaces it rather than compounding: movement base, walking
		// and flying come out at 0.2, 0.2 and 0.1, twice 0.1, 0.1 and 0.05.
		game.command("Admin", "speed Bob 3");
		assertEquals(1, game.command("Admin", "speed Bob 2"));
		assertEquals(0.2D, bob.m_21051_(Attributes.f_22279_).getBaseValue(), 1e-9);
		assertEquals(0.2F, bob.m_150110_().getWalkingSpeed(), 1e-7F);
		assertEquals(0.1F, bob.m_150110_().getFlyingSpeed(), 1e-7F);
		assertEquals("[Admin] Speed multiplier set to 2.0.", last("Bob"));
		assertEquals("[Admin] Set speed multiplier to 2.0 for 1 player(s).", last("Admin"));
	}

	@Test
	void pvpSwitchCancelsPlayerOnPlayerHurtAndIsSaved() throws IOException {
		game.join("Alice", true);
		game.join("Bob", false);
		game.spawn("zombie", 2, 64, 2, false, false);
		assertEquals(1, game.command("Alice", "pvp disable"));
		assertEquals("false", read("settings.properties").getProperty("pvpEnabled"));
		// Alice's hit on Bob is cancelled at LivingHurtEvent.
		assertEquals("LivingHurtEvent", game.attack("Alice", "Bob"));
		// Hits between a zombie and a player are left alone in either direction.
		assertNull(game.attack("zombie1", "Bob"));
		assertNull(game.attack("Bob", "zombie1"));
		game.command("Alice", "pvp status");
		game.command("Alice", "pvp enable");
		assertNull(game.attack("Alice", "Bob"));
		assertEquals("true", read("settings.properties").getProperty("pvpEnabled"));
		// Status replies without changing anything, between the two switches.
		assertEquals(List.of("[Admin] PvP disabled.", "[Admin] PvP is currently disabled.", "[Admin] PvP enabled."), game.chat("Alice"));
	}

	@Test
	void randomTeleportLandsEachTargetInsideTheBox() {
		game.join("Admin", true);
		game.join("Bob", false);
		// @a matches both players, so the result is 2.
		assertEquals(2, game.command("Admin", "randomtp @a 100 110 70 75 -20 -10"));
		for (String name : List.of("Admin", "Bob")) {
			ServerPlayer player = game.player(name);
			// Each coordinate lies in the half-open box, with min included and max excluded.
			assertTrue(player.m_20185_() >= 100 && player.m_20185_() < 110, name + " x " + player.m_20185_());
			assertTrue(player.m_20186_() >= 70 && player.m_20186_() < 75, name + " y " + player.m_20186_());
			assertTrue(player.m_20189_() >= -20 && player.m_20189_() < -10, name + " z " + player.m_20189_());
		}
		assertEquals(List.of("[Admin] You were randomly teleported."), game.chat("Bob"));
		assertEquals("[Admin] Randomly teleported 2 player(s).", last("Admin"));
	}

	@Test
	void randomTeleportRefusesMinAboveMax() {
		game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		// The z minimum 5 is above the maximum 4, so the whole command is refused and nobody is
		// moved or told.
		assertEquals(0, game.command("Admin", "randomtp @a 0 10 60 70 5 4"));
		assertEquals("[Admin] Minimum values cannot be higher than maximum values.", last("Admin"));
		assertEquals(List.of(), game.chat("Bob"));
		assertEquals(0.5D, bob.m_20185_());
		assertEquals(64.0D, bob.m_20186_());
		assertEquals(0.5D, bob.m_20189_());
	}

	@Test
	void consoleRefusedWhereAPlayerIsNeeded() {
		game.join("Bob", true);
		// Each of these needs a calling player, so from the console it returns 0.
		assertEquals(0, game.console("fly true"));
		assertEquals(0, game.console("feed"));
		assertEquals(0, game.console("hide Bob"));
		assertEquals(0, game.console("tpa Bob"));
		assertEquals(0, game.console("tpaccept"));
		assertEquals(0, game.console("tparesetcooldown"));
		// All six refusals go to the console's chat under Server, in call order.
		assertEquals(List.of("[Admin] Only players can use /fly <enabled> without a target.",
				"[Admin] Only players can use /feed without a target.",
				"[Hide] Only players can use /hide <targets>.",
				"[TPA] Only players can use /tpa.",
				"[TPA] Only players can use /tpaccept.",
				"[TPA] Only players can use /tparesetcooldown without a target."), game.chat("Server"));
		// The refused /hide left Bob unhidden, so his shot is not cancelled, and Bob received
		// nothing.
		assertFalse(game.shoot("Bob"));
		assertEquals(List.of(), game.chat("Bob"));
	}
}
