/*
 * Checks the server properties file: a fresh start writes all eleven KEYS as "true", false values
 * written before start() both stay in the file and unregister their command groups or switch off
 * their features, and a stored pvp_enabled=false takes effect at load.
 */
package net.mcreator.betteradminutilities;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** A15: the server config file and what it switches off. */
class ConfigTest extends GameTest {
	/**
	 * The exact key set the file must hold after load; comparing with stringPropertyNames makes a
	 * missing key and an extra key both fail.
	 */
	private static final Set<String> KEYS = Set.of("enable_fly", "enable_feed", "enable_heal", "enable_speed", "enable_pvp", "enable_randomtp",
			"enable_tpa", "enable_hide", "enable_freeze", "enable_clearlag", "pvp_enabled");

	@Test
	void firstLoadWritesEveryKeyAsTrue() throws Exception {
		start();
		Properties config = config();
		assertEquals(KEYS, config.stringPropertyNames());
		for (String key : KEYS) {
			assertEquals("true", config.getProperty(key), key);
		}
	}

	@Test
	void disabledGroupsAreNotRegistered() throws Exception {
		start("enable_fly=false", "enable_heal=false", "enable_pvp=false", "enable_hide=false", "enable_freeze=false", "pvp_enabled=false");
		game.join("Admin", true);
		game.join("Bob", false);
		// Only six keys were written before loading, yet the file now lists every key, so missing
		// keys are added without overwriting the false values.
		assertEquals(KEYS, config().stringPropertyNames());
		assertEquals("false", config().getProperty("enable_fly"));
		// Each of these belongs to a disabled group, so the command returns 0 and the caller gets
		// the standard unknown-command reply.
		for (String command : List.of("fly on", "heal", "pvp status", "hide", "freeze Bob", "unfreeze Bob")) {
			assertEquals(0, game.command("Admin", command), command);
			assertEquals("Unknown or incomplete command: " + command, last("Admin"));
		}
		// Commands in groups left enabled still run, and 1 is their success result.
		for (String command : List.of("feed", "speed 2", "randomtp Bob 0 0 60 70 0 0", "clearlag items", "tparesetcooldown")) {
			assertEquals(1, game.command("Admin", command), command);
		}
		assertEquals(1, game.command("Bob", "tpa Admin"));

		// With /pvp switched off nothing is cancelled, whatever pvp_enabled says.
		assertNull(game.attack("Bob", "Admin"));
		// The hide key checks the config on each press.
		game.press("o");
		game.tick(1);
		assertEquals("[Hide] Hide mode is disabled in the server config.", last("Admin"));
	}

	@Test
	void storedPvpSettingAppliesOnLoad() throws Exception {
		start("pvp_enabled=false");
		game.join("Admin", true);
		game.join("Bob", false);
		// pvp_enabled=false read at load cancels Bob's hit on Admin before any /pvp command has
		// run.
		assertEquals("LivingAttackEvent", game.attack("Bob", "Admin"));
		game.command("Admin", "pvp status");
		assertEquals("[PvP] PvP is currently disabled.", last("Admin"));
	}
}
