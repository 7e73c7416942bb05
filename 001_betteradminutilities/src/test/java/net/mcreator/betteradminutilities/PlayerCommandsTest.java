/*
 * Runs /fly, /feed, /heal and /speed from ops and the console, checking the player state each one
 * changes, the chat each side receives, and the refusals for console self forms, non-ops and
 * speeds above 10. The command result counts the players affected, or is 0 when refused.
 */
package net.mcreator.betteradminutilities;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A1-A4: /fly, /feed, /heal, /speed, and the refusals they share. */
class PlayerCommandsTest extends GameTest {
	@Test
	void flyGrantsAndClearsFlight() throws Exception {
		start();
		ServerPlayer admin = game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		assertEquals(1, game.command("Admin", "fly on"));
		assertTrue(admin.m_150110_().f_35936_);
		// @a covers both Admin and Bob, so the result is 2.
		assertEquals(2, game.command("Admin", "fly on @a"));
		assertTrue(bob.m_150110_().f_35936_);
		// Setting f_35935_ by hand shows that fly off clears it along with f_35936_.
		bob.m_150110_().f_35935_ = true;
		assertEquals(1, game.command("Admin", "fly off Bob"));
		assertFalse(bob.m_150110_().f_35936_);
		assertFalse(bob.m_150110_().f_35935_);
		assertTrue(admin.m_150110_().f_35936_);
		assertEquals(List.of("[Fly] Flight enabled for yourself.", "[Fly] Enabled flight for 2 player(s).",
				"[Fly] Disabled flight for 1 player(s)."), game.chat("Admin"));
		assertEquals(List.of("[Fly] Admin enabled your flight.", "[Fly] Admin disabled your flight."), game.chat("Bob"));
	}

	@Test
	void feedFillsFoodAndSaturation() throws Exception {
		start();
		ServerPlayer admin = game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		for (ServerPlayer player : List.of(admin, bob)) {
			// Food 3, saturation 1.0 and exhaustion 2.5 all differ from the expected 20, 20.0 and
			// 0.0.
			player.m_36324_().m_38705_(3);
			player.m_36324_().m_38717_(1.0F);
			player.m_36324_().m_150378_(2.5F);
		}
		assertEquals(1, game.command("Admin", "feed"));
		// The console's replies are recorded under the name Server.
		assertEquals(1, game.console("feed Bob"));
		for (ServerPlayer player : List.of(admin, bob)) {
			assertEquals(20, player.m_36324_().getFoodLevel());
			assertEquals(20.0F, player.m_36324_().getSaturation());
			assertEquals(0.0F, player.m_36324_().getExhaustion());
		}
		assertEquals(List.of("[Feed] You were fed."), game.chat("Admin"));
		assertEquals(List.of("[Feed] Server restored your hunger and saturation."), game.chat("Bob"));
		assertEquals(List.of("[Feed] Fed 1 player(s)."), game.chat("Server"));
	}

	@Test
	void healRestoresHealthFeedsAndPutsOutFire() throws Exception {
		start();
		game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		// Health 4, 100 fire ticks and food 2 give heal three things to restore: full m_21233_
		// health, full food and saturation, and no fire.
		bob.m_21153_(4.0F);
		bob.m_7311_(100);
		bob.m_36324_().m_38705_(2);
		assertEquals(1, game.command("Admin", "heal Bob"));
		assertEquals(bob.m_21233_(), bob.getHealth());
		assertEquals(20, bob.m_36324_().getFoodLevel());
		assertEquals(20.0F, bob.m_36324_().getSaturation());
		assertEquals(0, bob.getRemainingFireTicks());
		assertEquals(List.of("[Heal] Admin healed you."), game.chat("Bob"));
		assertEquals(List.of("[Heal] Healed 1 player(s)."), game.chat("Admin"));
	}

	@Test
	void speedScalesFlightAndMovementUntilReset() throws Exception {
		start();
		ServerPlayer admin = game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		AttributeInstance adminMove = admin.m_21051_(Attributes.f_22279_);
		AttributeInstance bobMove = bob.m_21051_(Attributes.f_22279_);
		// Flying speed 0.3 before /speed shows the multiplier applies to a base of 0.05: speed 3
		// gives 0.05 × 3 = 0.15, not 0.9.
		admin.m_150110_().m_35948_(0.3F);
		assertEquals(1, game.command("Admin", "speed 2"));
		// The second /speed replaces the first, leaving a single movement modifier of 3 − 1 = 2.0,
		// while walking speed stays 0.1.
		assertEquals(1, game.command("Admin", "speed 3"));
		assertEquals(0.15F, admin.m_150110_().getFlyingSpeed(), 1e-6F);
		assertEquals(0.1F, admin.m_150110_().getWalkingSpeed());
		assertEquals(1, adminMove.getModifiers().size());
		assertEquals(2.0D, adminMove.getModifiers().iterator().next().amount(), 1e-6);
		assertEquals("[Speed] Your speed was set to 3.0x.", last("Admin"));

		assertEquals(1, game.command("Admin", "speed Bob 0.5"));
		assertEquals(0.025F, bob.m_150110_().getFlyingSpeed(), 1e-6F);
		// For Bob, 0.5 gives a flying speed of 0.05 × 0.5 = 0.025 and a movement value of 0.05.
		assertEquals(0.05D, bobMove.getValue(), 1e-6);
		assertEquals("[Speed] Set speed to 0.5x for 1 player(s).", last("Admin"));
		assertEquals(1, game.command("Admin", "speed reset Bob"));
		assertEquals(0.05F, bob.m_150110_().getFlyingSpeed());
		assertTrue(bobMove.getModifiers().isEmpty());
		assertEquals(List.of("[Speed] Admin set your speed to 0.5x.", "[Speed] Admin reset your speed to normal."), game.chat("Bob"));

		// Speed 1 acts as a reset: flying goes back to 0.05 and no modifier is left.
		assertEquals(1, game.command("Admin", "speed 1"));
		assertEquals(0.05F, admin.m_150110_().getFlyingSpeed());
		assertTrue(adminMove.getModifiers().isEmpty());
	}

	@Test
	void refusesConsoleSelfFormsNonOpsAndOutOfRangeValues() throws Exception {
		start();
		ServerPlayer admin = game.join("Admin", true);
		ServerPlayer bob = game.join("Bob", false);
		assertEquals(0, game.console("fly on"));
		assertEquals(List.of("[Fly] Only players can use /fly on or /fly off without a target."), game.chat("Server"));
		assertEquals(0, game.command("Bob", "fly on"));
		assertFalse(bob.m_150110_().f_35936_);
		// 50 is above the limit the reply names, 10.0, so neither flying speed nor modifiers
		// change.
		assertEquals(0, game.command("Admin", "speed 50"));
		assertTrue(last("Admin").contains("10.0"), last("Admin"));
		assertEquals(0.05F, admin.m_150110_().getFlyingSpeed());
		assertTrue(admin.m_21051_(Attributes.f_22279_).getModifiers().isEmpty());
	}
}
