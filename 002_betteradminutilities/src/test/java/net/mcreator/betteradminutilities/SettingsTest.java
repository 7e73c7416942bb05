/*
 * Checks the settings file and command gates. Status reflects settings only after a reload.
 * Non-operators and disabled commands are refused without side effects. Out-of-range tpa values
 * are clamped and saved clamped.
 */
package net.mcreator.betteradminutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** B1 settings reload and status, B16 the operator filter, B17 command toggles, clamped tpa settings. */
class SettingsTest extends GameTestBase {
	@Test
	void reloadRereadsTheSettingsFileAndStatusReportsPvp() throws IOException {
		game.console("betteradminutilities status");
		write("settings.properties", "pvpEnabled=false\n");
		// The file has changed but has not been reloaded, so status still reports the earlier
		// value.
		game.console("betteradminutilities status");
		assertEquals(1, game.console("betteradminutilities reload"));
		game.console("betteradminutilities status");
		assertEquals(List.of("[Admin] PvP is enabled.", "[Admin] PvP is enabled.", "[Admin] Reloaded BetterAdminUtilities settings.",
				"[Admin] PvP is disabled."), game.chat("Server"));
	}

	@Test
	void nonOpIsStoppedByTheOperatorFilter() {
		ServerPlayer bob = game.join("Bob", false);
		assertEquals(0, game.command("Bob", "fly true"));
		assertEquals(0, game.command("Bob", "tpasetwarmup 5"));
		assertEquals(List.of("[TPA] Only operators can use /fly.", "[TPA] Only operators can use /tpasetwarmup."), game.chat("Bob"));
		// The refused commands change nothing: the checked ability flag stays false and no tpa
		// settings file is written.
		assertFalse(bob.m_150110_().f_35936_);
		assertFalse(Files.exists(CONFIG.resolve("tpa_settings.properties")));
	}

	@Test
	void disabledCommandAnswersWithItsError() throws IOException {
		// These values are written before any join or command and are expected to apply without a
		// reload.
		write("settings.properties", "flyCommandEnabled=false\nfreezeCommandEnabled=false\n");
		ServerPlayer admin = game.join("Admin", true);
		game.spawn("zombie", 2, 64, 2, false, false);
		assertEquals(0, game.command("Admin", "fly true"));
		assertFalse(admin.m_150110_().f_35936_);
		assertEquals(0, game.command("Admin", "freeze zombie1"));
		// Commands left enabled still run.
		assertEquals(1, game.command("Admin", "feed"));
		assertEquals(List.of("[Admin] /fly is disabled in the config.", "[Freeze] /freeze and /unfreeze are disabled in the config.",
				"[Admin] Fed yourself."), game.chat("Admin"));
		game.move("zombie1", 4, 64, 4, false);
		// With /freeze refused, the zombie is not pulled back.
		game.tick(1);
		assertEquals(4.0D, game.entity("zombie1").m_20185_());
	}

	@Test
	void tpaSettingsAreClampedOnReload() throws IOException {
		for (String name : List.of("Alice", "Bob", "Carol")) {
			game.join(name, false);
		}
		write("tpa_settings.properties", "warmupSeconds=99999\ncooldownSeconds=100000\n");
		// Worked limits: warmup 99999 becomes 3600 seconds, and cooldown 100000 becomes 1440
		// minutes, that is 86400 seconds.
		game.console("tpareloadsettings");
		game.command("Bob", "tpa Alice");
		game.command("Alice", "tpaccept");
		assertEquals("[TPA] Teleporting in 3600... Stand still.", last("Bob"));
		game.command("Carol", "tpa Alice");
		game.command("Alice", "tpadecline");
		game.command("Carol", "tpa Alice");
		assertEquals("[TPA] You must wait 1440 minutes before using /tpa again.", last("Carol"));
		// Any setter saves the file, and the saved warmup is the clamped 3600.
		game.console("tpasetcombattimer 5");
		assertEquals("3600", read("tpa_settings.properties").getProperty("warmupSeconds"));
	}
}
