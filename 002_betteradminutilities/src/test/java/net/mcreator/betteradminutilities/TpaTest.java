/*
 * Runs teleport requests end to end: sending, accepting or declining by name or the latest, the
 * warmup countdown, what cancels a warmup or request, the cooldown and combat tag, and the tpa
 * settings commands. A settings file written before players join sets each test's timers. Chat is
 * checked as each player's message list. Players join at 0.5, 64, 0.5, so a coordinate still at
 * 0.5 means no teleport happened.
 */
package net.mcreator.betteradminutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** B14 teleport requests and B15 the tpa settings. */
class TpaTest extends GameTestBase {
	/**
	 * The first countdown line of a 2-second warmup.
	 */
	private static final String COUNT_2 = "[TPA] Teleporting in 2... Stand still.";

	@Test
	void latestRequestIsTakenWithoutAName() throws IOException {
		// Zero warmup makes an accepted teleport immediate.
		write("tpa_settings.properties", "warmupSeconds=0\n");
		for (String name : List.of("Alice", "Bob", "Carol", "Dave")) {
			game.join(name, false);
		}
		game.move("Alice", 50, 64, 50, false);
		game.command("Bob", "tpa Alice");
		assertEquals(List.of("[TPA] Sent a teleport request to Alice."), game.chat("Bob"));
		assertEquals("[TPA] Bob wants to teleport to you. Use /tpaccept, /tpaccept Bob, /tpadecline, or /tpadecline Bob.", last("Alice"));
		game.tick(1);
		game.command("Carol", "tpa Alice");
		game.tick(1);
		game.command("Dave", "tpa Alice");
		// Without a name, tpaccept takes the latest of the three pending requests, Dave's.
		assertEquals(1, game.command("Alice", "tpaccept"));
		List<String> alice = game.chat("Alice");
		assertEquals(List.of("[TPA] Accepted Dave's teleport request.", "[TPA] Dave teleported to you."), alice.subList(alice.size() - 2, alice.size()));
		assertEquals(List.of("[TPA] Sent a teleport request to Alice.", "[TPA] Alice accepted your teleport request.", "[TPA] Teleported to Alice."),
				game.chat("Dave"));
		assertEquals(50.0D, game.player("Dave").m_20185_());
		// With Dave's request gone, a nameless decline takes the next latest, Carol's.
		assertEquals(1, game.command("Alice", "tpadecline"));
		assertEquals("[TPA] Declined the teleport request from Carol.", last("Alice"));
		assertEquals("[TPA] Alice declined your teleport request.", last("Carol"));
		// Naming Bob picks his older request. Carol, declined, stays at z 0.5.
		assertEquals(1, game.command("Alice", "tpaccept Bob"));
		assertEquals(50.0D, game.player("Bob").m_20189_());
		assertEquals(0.5D, game.player("Carol").m_20189_());
		assertEquals(0, game.command("Alice", "tpaccept"));
		assertEquals("[TPA] You do not have a pending /tpa request.", last("Alice"));
	}

	@Test
	void warmupCountsDownThenTeleports() throws IOException {
		// Worked timing: 2 seconds is 40 ticks. The count reads 1 at tick 20, Bob is still at x
		// 0.5 at tick 39, and he arrives on tick 40.
		write("tpa_settings.properties", "warmupSeconds=2\n");
		game.join("Alice", false);
		ServerPlayer bob = game.join("Bob", false);
		game.move("Alice", 50, 70, -50, false);
		game.command("Bob", "tpa Alice");
		game.command("Alice", "tpaccept");
		assertEquals(List.of("[TPA] Sent a teleport request to Alice.", "[TPA] Alice accepted your teleport request.",
				"[TPA] Stand still for 2 seconds to teleport.", COUNT_2), game.chat("Bob"));
		assertEquals("[TPA] Bob is now teleporting to you.", last("Alice"));
		game.tick(20);
		assertEquals("[TPA] Teleporting in 1... Stand still.", last("Bob"));
		game.tick(19);
		assertEquals(0.5D, bob.m_20185_());
		game.tick(1);
		assertEquals(List.of(50.0D, 70.0D, -50.0D), List.of(bob.m_20185_(), bob.m_20186_(), bob.m_20189_()));
		assertEquals("[TPA] Teleported to Alice.", last("Bob"));
		assertEquals("[TPA] Bob teleported to you.", last("Alice"));
	}

	@Test
	void warmupCancelledByDeathMoveDimensionChangeAndTargetLeaving() throws IOException {
		// Zero cooldown lets Bob resend after each cancel.
		write("tpa_settings.properties", "warmupSeconds=2\ncooldownSeconds=0\n");
		game.join("Alice", false);
		game.join("Bob", false);
		game.move("Alice", 50, 64, 50, false);
		acceptBobsRequest();
		// Bob is killed mid-warmup and is not teleported even after the full 40 ticks.
		game.kill("Bob");
		game.tick(40);
		assertEquals(0.5D, game.player("Bob").m_20185_());
		assertEquals(List.of(), game.chat("Bob"));
		acceptBobsRequest();
		// A one-block move cancels the warmup on the next tick.
		game.move("Bob", 1.5, 64, 0.5, false);
		game.tick(1);
		assertEquals("[TPA] /tpa canceled because you moved.", last("Bob"));
		acceptBobsRequest();
		// The true flag puts Bob in the Nether, a dimension change that cancels the warmup. He
		// stays there for the last round.
		game.move("Bob", 1.5, 64, 0.5, true);
		game.tick(1);
		assertEquals("[TPA] /tpa canceled because you changed dimension.", last("Bob"));
		acceptBobsRequest();
		// With the target gone, the warmup ends quietly: no teleport and no new line after the
		// countdown, with Bob still in the Nether at x 1.5.
		game.leave("Alice");
		game.tick(40);
		assertEquals(COUNT_2, last("Bob"));
		assertEquals(MinecraftServer.NETHER, game.player("Bob").m_9236_().m_46472_());
		assertEquals(1.5D, game.player("Bob").m_20185_());
	}

	private void acceptBobsRequest() {
		game.command("Bob", "tpa Alice");
		game.command("Alice", "tpaccept");
		assertEquals(COUNT_2, last("Bob"));
	}

	@Test
	void cooldownSurvivesRespawnAndDeathOrLogoutCancelsRequests() {
		for (String name : List.of("Alice", "Bob", "Carol", "Dave")) {
			game.join(name, false);
		}
		// No settings file is written, so the 30-second waits below come from the defaults.
		game.command("Bob", "tpa Alice");
		game.kill("Bob");
		assertEquals("[TPA] Your /tpa request was canceled because you died.", last("Alice"));
		// Death canceled the request but the cooldown remains, so the respawned Bob is refused.
		assertEquals(0, game.command("Bob", "tpa Alice"));
		assertEquals("[TPA] You must wait 30 seconds before using /tpa again.", last("Bob"));
		game.command("Carol", "tpa Alice");
		game.leave("Carol");
		assertEquals("[TPA] Carol's /tpa request was canceled because they went offline.", last("Alice"));
		// Carol's canceled request leaves Alice none to accept.
		assertEquals(0, game.command("Alice", "tpaccept"));
		assertEquals("[TPA] You do not have a pending /tpa request.", last("Alice"));
		game.command("Dave", "tpa Alice");
		game.leave("Alice");
		assertEquals("[TPA] Alice went offline. Your /tpa request was canceled.", last("Dave"));
	}

	@Test
	void combatTagBlocksTpaAndTpacceptAndCancelsWarmup() {
		for (String name : List.of("Alice", "Bob", "Carol")) {
			game.join(name, false);
		}
		game.command("Carol", "tpa Alice");
		// Carol is mid-warmup to Alice when Bob's hit tags her.
		game.command("Alice", "tpaccept");
		game.command("Bob", "tpa Carol");
		game.attack("Bob", "Carol");
		game.tick(1);
		assertEquals("[TPA] /tpa canceled because you entered combat.", last("Carol"));
		// The combat tag blocks both accepting Bob's pending request and sending a new one.
		assertEquals(0, game.command("Carol", "tpaccept"));
		assertEquals("[TPA] You cannot use /tpaccept while in combat. Wait 30 seconds.", last("Carol"));
		assertEquals(0, game.command("Carol", "tpa Alice"));
		assertEquals("[TPA] You cannot use /tpa while in combat. Wait 30 seconds.", last("Carol"));
		assertEquals(0.5D, game.player("Carol").m_20185_());
	}

	@Test
	void tpaSettingsAreSavedUsedAndReloaded() throws IOException {
		for (String name : List.of("Admin", "Bob", "Carol", "Dave")) {
			game.join(name, name.equals("Admin"));
		}
		game.command("Admin", "tpasetwarmup 3");
		game.command("Admin", "tpasetcooldown 90");
		game.command("Admin", "tpasetcombattimer 5");
		// 90 seconds is shown as 1 minute 30 seconds.
		assertEquals(List.of("[TPA] Set /tpa warmup to 3 seconds.", "[TPA] Set /tpa cooldown to 1 minute 30 seconds.",
				"[TPA] Set /tpa combat timer to 5 seconds."), game.chat("Admin"));
		assertEquals(List.of("3", "90", "5"), List.of(read("tpa_settings.properties").getProperty("warmupSeconds"),
				read("tpa_settings.properties").getProperty("cooldownSeconds"), read("tpa_settings.properties").getProperty("combatTimerSeconds")));
		game.command("Bob", "tpa Admin");
		game.command("Admin", "tpaccept");
		assertEquals("[TPA] Teleporting in 3... Stand still.", last("Bob"));
		game.command("Carol", "tpa Admin");
		game.command("Admin", "tpadecline");
		game.command("Carol", "tpa Admin");
		assertEquals("[TPA] You must wait 1 minute 30 seconds before using /tpa again.", last("Carol"));
		game.command("Admin", "tparesetcooldown Carol");
		assertEquals("[TPA] Reset /tpa cooldown for Carol.", last("Admin"));
		// The rewritten file omits cooldownSeconds. Carol can send again because her cooldown was
		// reset.
		write("tpa_settings.properties", "warmupSeconds=7\ncombatTimerSeconds=5\n");
		game.command("Admin", "tpareloadsettings");
		assertEquals("[TPA] Reloaded /tpa settings.", last("Admin"));
		game.command("Carol", "tpa Admin");
		game.command("Admin", "tpaccept");
		assertEquals("[TPA] Teleporting in 7... Stand still.", last("Carol"));
		// Dave made the hit, so the attacker is tagged too, for the 5 seconds set in the reloaded
		// file.
		game.attack("Dave", "Bob");
		game.command("Dave", "tpa Admin");
		assertEquals("[TPA] You cannot use /tpa while in combat. Wait 5 seconds.", last("Dave"));
	}
}
