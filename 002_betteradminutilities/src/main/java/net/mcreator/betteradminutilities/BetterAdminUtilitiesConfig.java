/*
 * Holds the mod's settings as public static booleans and keeps them in a properties file under the
 * loader's config folder. ensureLoaded runs lazily: it creates the folder, writes a defaults file
 * if none exists, then reads the file back into the fields. isCommandEnabled calls it before every
 * lookup, and reload clears the flag to force a fresh read. save writes the current field values
 * out. Every IOException is swallowed, so on a failure the fields keep whatever values they
 * already had.
 */
package net.mcreator.betteradminutilities;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Central config manager for the mod.
 * Stores per-command enable/disable settings plus the global PvP toggle.
 */
public final class BetterAdminUtilitiesConfig {
	private static final String MODID = "betteradminutilities";
	/**
	 * Path resolves to "<config dir>/betteradminutilities/settings.properties" once, when the
	 * class is initialised.
	 */
	private static final Path CONFIG_FOLDER = FMLPaths.CONFIGDIR.get().resolve(MODID);
	private static final Path SETTINGS_FILE = CONFIG_FOLDER.resolve("settings.properties");
	/**
	 * Guards ensureLoaded so the file is read at most once until reload resets it.
	 */
	private static boolean loaded = false;

	/**
	 * All ten flags default to true, so a missing or unreadable file leaves every command enabled
	 * and PvP on.
	 */
	public static boolean flyCommandEnabled = true;
	public static boolean feedCommandEnabled = true;
	public static boolean healCommandEnabled = true;
	public static boolean speedCommandEnabled = true;
	public static boolean pvpCommandEnabled = true;
	public static boolean randomTpCommandEnabled = true;
	public static boolean hideCommandEnabled = true;
	public static boolean freezeCommandEnabled = true;
	public static boolean clearLagCommandEnabled = true;
	public static boolean pvpEnabled = true;

	private BetterAdminUtilitiesConfig() {
	}

	/**
	 * A missing file is first created from the current in-memory values, so the load that follows
	 * reads back exactly those defaults.
	 */
	public static void ensureLoaded() {
		if (loaded) {
			return;
		}
		try {
			Files.createDirectories(CONFIG_FOLDER);
			if (!Files.exists(SETTINGS_FILE)) {
				save();
			}
			load();
			loaded = true;
		} catch (IOException ignored) {
			loaded = true;
		}
	}

	public static void reload() {
		loaded = false;
		ensureLoaded();
	}

	private static void load() {
		Properties p = new Properties();
		try {
			// If the file has vanished, p stays empty and every getBoolean below falls back to
			// true, resetting all flags.
			if (Files.exists(SETTINGS_FILE)) {
				try (var reader = Files.newBufferedReader(SETTINGS_FILE, StandardCharsets.UTF_8)) {
					p.load(reader);
				}
			}
			// These assignments are skipped if the read throws, so a half-read file changes no
			// flag.
			flyCommandEnabled = getBoolean(p, "flyCommandEnabled", true);
			feedCommandEnabled = getBoolean(p, "feedCommandEnabled", true);
			healCommandEnabled = getBoolean(p, "healCommandEnabled", true);
			speedCommandEnabled = getBoolean(p, "speedCommandEnabled", true);
			pvpCommandEnabled = getBoolean(p, "pvpCommandEnabled", true);
			randomTpCommandEnabled = getBoolean(p, "randomTpCommandEnabled", true);
			hideCommandEnabled = getBoolean(p, "hideCommandEnabled", true);
			freezeCommandEnabled = getBoolean(p, "freezeCommandEnabled", true);
			clearLagCommandEnabled = getBoolean(p, "clearLagCommandEnabled", true);
			pvpEnabled = getBoolean(p, "pvpEnabled", true);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Rewrites the whole file with all ten keys, so edits made to the file by hand since the last
	 * load are overwritten.
	 */
	public static void save() {
		try {
			Files.createDirectories(CONFIG_FOLDER);
			Properties p = new Properties();
			p.setProperty("flyCommandEnabled", Boolean.toString(flyCommandEnabled));
			p.setProperty("feedCommandEnabled", Boolean.toString(feedCommandEnabled));
			p.setProperty("healCommandEnabled", Boolean.toString(healCommandEnabled));
			p.setProperty("speedCommandEnabled", Boolean.toString(speedCommandEnabled));
			p.setProperty("pvpCommandEnabled", Boolean.toString(pvpCommandEnabled));
			p.setProperty("randomTpCommandEnabled", Boolean.toString(randomTpCommandEnabled));
			p.setProperty("hideCommandEnabled", Boolean.toString(hideCommandEnabled));
			p.setProperty("freezeCommandEnabled", Boolean.toString(freezeCommandEnabled));
			p.setProperty("clearLagCommandEnabled", Boolean.toString(clearLagCommandEnabled));
			p.setProperty("pvpEnabled", Boolean.toString(pvpEnabled));
			try (var writer = Files.newBufferedWriter(SETTINGS_FILE, StandardCharsets.UTF_8)) {
				p.store(writer, "BetterAdminUtilities settings");
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Matching is case-insensitive; for example "ClearLag" lowercases to "clearlag" and reads
	 * clearLagCommandEnabled.
	 */
	public static boolean isCommandEnabled(String root) {
		ensureLoaded();
		return switch (root.toLowerCase()) {
			case "fly" -> flyCommandEnabled;
			case "feed" -> feedCommandEnabled;
			case "heal" -> healCommandEnabled;
			case "speed" -> speedCommandEnabled;
			case "pvp" -> pvpCommandEnabled;
			case "randomtp" -> randomTpCommandEnabled;
			case "hide" -> hideCommandEnabled;
			// Both roots share one flag, so disabling freeze also disables unfreeze.
			case "freeze", "unfreeze" -> freezeCommandEnabled;
			case "clearlag" -> clearLagCommandEnabled;
			// Unknown roots are treated as enabled rather than rejected.
			default -> true;
		};
	}

	/**
	 * parseBoolean accepts only "true" in any case, so "yes" or "1" reads as false, while an
	 * absent key yields the fallback.
	 */
	private static boolean getBoolean(Properties p, String key, boolean fallback) {
		String raw = p.getProperty(key);
		return raw == null ? fallback : Boolean.parseBoolean(raw);
	}
}
