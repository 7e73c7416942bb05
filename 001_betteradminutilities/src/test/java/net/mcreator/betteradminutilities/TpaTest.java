/*
 * Plays /tpa requests between players through ticks. An accepted request starts a warmup, 10
 * seconds or 200 ticks by default, with a countdown line each second; moving, changing dimension,
 * dying or the target leaving cancels it. A 30-second cooldown counts from the request and
 * survives death. Each player can have one request out and one in, and /tpasetwarmup,
 * /tpasetcooldown and /tparesetcooldown change these for later requests.
 */
package net.mcreator.betteradminutilities;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A13-A14: teleport requests, their warmup, cooldown and settings. */
class TpaTest extends GameTest {
	@Test
	void acceptedRequestTeleportsAfterTheCountdown() throws Exception {
		start();
		game.join("Alice", false);
		game.join("Bob", false);
		assertEquals(1, game.command("Alice", "tpa Bob"));
		game.move("Bob", 100, 70, -40, false);
		assertEquals(1, game.command("Bob", "tpaccept"));
		// At 20 ticks a second the 10-second warmup ends on tick 200: after 199 ticks Alice has
		// not moved, and one more tick puts her at Bob's spot.
		game.tick(199);
		assertAt("Alice", 0.5, 64.0, 0.5);
		game.tick(1);
		assertAt("Alice", 100.0, 70.0, -40.0);

		List<String> alice = new ArrayList<>(List.of("[TPA] Sent a teleport request to Bob.", "[TPA] Bob accepted your teleport request.",
				"[TPA] Stand still for 10 seconds to teleport."));
		// The countdown runs from 10 down to 0, eleven lines in all.
		for (int second = 10; second >= 0; second--) {
			alice.add("[TPA] Teleporting in " + second + "... Stand still.");
		}
		alice.add("[TPA] Teleported to Bob.");
		assertEquals(alice, game.chat("Alice"));
		assertEquals(List.of("[TPA] Alice wants to teleport to you. Use /tpaccept or /tpdeny.", "[TPA] Accepted Alice's teleport request.",
				"[TPA] Alice is now teleporting to you.", "[TPA] Alice teleported to you."), game.chat("Bob"));
		// The request is used up once the teleport finishes.
		assertEquals(0, game.command("Bob", "tpaccept"));
		assertEquals("[TPA] You do not have a pending /tpa request.", last("Bob"));
	}

	@Test
	void warmupCancelledByMovingChangingDimensionOrTargetLeaving() throws Exception {
		start();
		game.join("Admin", true);
		game.join("Alice", false);
		game.join("Bob", false);
		// A cooldown of 0 lets Alice send a new request right after each cancelled one.
		game.command("Admin", "tpasetcooldown 0");
		game.move("Bob", 50, 64, 50, false);

		game.command("Alice", "tpa Bob");
		game.command("Bob", "tpaccept");
		game.move("Alice", 3, 64, 0.5, false);
		game.tick(1);
		assertEquals("[TPA] /tpa canceled because you moved.", last("Alice"));

		game.command("Alice", "tpa Bob");
		game.command("Bob", "tpaccept");
		// With the last flag set the move counts as a dimension change, as the reply shows.
		game.move("Alice", 3, 64, 0.5, true);
		game.tick(1);
		assertEquals("[TPA] /tpa canceled because you changed dimension.", last("Alice"));

		// Brings Alice back out of the other dimension before the third request.
		game.move("Alice", 3, 64, 0.5, false);
		game.command("Alice", "tpa Bob");
		game.command("Bob", "tpaccept");
		game.leave("Bob");
		assertEquals("[TPA] Bob went offline. Teleport canceled.", last("Alice"));
		game.tick(200);
		// Even after a full 200 ticks Alice has not moved from where she was.
		assertAt("Alice", 3.0, 64.0, 0.5);
	}

	@Test
	void requestsAreOnePerSenderAndTargetAndTheCooldownBlocksTheNext() throws Exception {
		start();
		game.join("Alice", false);
		game.join("Bob", false);
		game.join("Carl", false);
		assertEquals(1, game.command("Alice", "tpa Bob"));
		// A sender with a pending request cannot send another, and a target with a pending
		// incoming request cannot take another.
		assertEquals(0, game.command("Alice", "tpa Carl"));
		assertEquals("[TPA] You already have a pending /tpa request.", last("Alice"));
		assertEquals(0, game.command("Carl", "tpa Bob"));
		assertEquals("[TPA] Bob already has a pending /tpa request.", last("Carl"));
		assertEquals(1, game.command("Bob", "tpdeny"));
		assertEquals("[TPA] Declined the teleport request.", last("Bob"));
		assertEquals("[TPA] Bob declined your teleport request.", last("Alice"));
		game.tick(20);
		assertEquals(0, game.command("Alice", "tpa Carl"));
		// The cooldown counts from the request even though it was denied: 20 ticks later, 30 − 1 =
		// 29 seconds remain.
		assertEquals("[TPA] You must wait 29 seconds before using /tpa again.", last("Alice"));
	}

	@Test
	void deathAndLogoutCancelAndTheCooldownSurvivesRespawn() throws Exception {
		start();
		for (String name : List.of("Alice", "Bob", "Carl", "Dan")) {
			game.join(name, false);
		}
		game.move("Bob", 40, 64, 40, false);
		game.command("Alice", "tpa Bob");
		game.command("Bob", "tpaccept");
		game.kill("Alice");
		game.tick(200);
		assertAt("Alice", 0.5, 64.0, 0.5);
		assertEquals(0, game.command("Alice", "tpa Carl"));
		// Death cancelled the warmup, and the 10 seconds waited leave 30 − 10 = 20 seconds of
		// cooldown after the respawn.
		assertEquals("[TPA] You must wait 20 seconds before using /tpa again.", last("Alice"));

		game.command("Carl", "tpa Bob");
		game.kill("Carl");
		assertEquals("[TPA] Carl's /tpa request was canceled because they died.", last("Bob"));
		// With Carl's request cancelled by his death, Bob's decline returns 0.
		assertEquals(0, game.command("Bob", "tpadecline"));

		game.command("Dan", "tpa Bob");
		game.leave("Dan");
		assertEquals("[TPA] Dan's /tpa request was canceled because they went offline.", last("Bob"));
		// Bob's own outgoing request is cancelled when its target, Carl, leaves.
		game.command("Bob", "tpa Carl");
		game.leave("Carl");
		assertEquals("[TPA] Carl went offline. Your /tpa request was canceled.", last("Bob"));
	}

	@Test
	void settingsApplyToTheNextRequest() throws Exception {
		start();
		game.join("Admin", true);
		game.join("Bob", false);
		game.move("Bob", 20, 64, 20, false);
		game.command("Admin", "tpasetwarmup 2");
		assertEquals("[TPA] Set /tpa warmup to 2 seconds.", last("Admin"));
		// A 5000-second warmup is refused.
		assertEquals(0, game.command("Admin", "tpasetwarmup 5000"));
		game.command("Admin", "tpasetcooldown 90");
		assertEquals("[TPA] Set /tpa cooldown to 1 minute 30 seconds.", last("Admin"));

		game.command("Admin", "tpa Bob");
		game.command("Bob", "tpaccept");
		// With a 2-second warmup the countdown starts at 2, and the teleport comes on tick 40.
		assertEquals("[TPA] Teleporting in 2... Stand still.", last("Admin"));
		game.tick(39);
		assertAt("Admin", 0.5, 64.0, 0.5);
		game.tick(1);
		assertAt("Admin", 20.0, 64.0, 20.0);
		assertEquals(0, game.command("Admin", "tpa Bob"));
		// The 90-second cooldown began at the request, so 40 ticks later 88 seconds remain, shown
		// as 1 minute 28 seconds.
		assertEquals("[TPA] You must wait 1 minute 28 seconds before using /tpa again.", last("Admin"));

		assertEquals(1, game.command("Admin", "tparesetcooldown"));
		assertEquals("[TPA] Your /tpa cooldown has been reset.", last("Admin"));
		game.command("Admin", "tpasetwarmup 0");
		game.move("Bob", -7, 64, 3, false);
		assertEquals(1, game.command("Admin", "tpa Bob"));
		game.command("Bob", "tpaccept");
		// With warmup 0, accepting teleports Admin at once, before any tick.
		assertAt("Admin", -7.0, 64.0, 3.0);
		assertEquals("[TPA] Teleported to Bob.", last("Admin"));
	}
}
