/*
 * Reads a properties file under the game directory's serverconfig folder into a Settings object
 * and keeps that object in a static cache. Each of the eleven boolean keys is true when it is
 * absent. get loads the file on first use, reload always loads again, and setPvpEnabled changes
 * the cached object and writes it back. Every load also saves, so a missing file is created with
 * defaults and an existing one is rewritten with all keys present as true or false. Read and write
 * errors are swallowed, leaving the in-memory values as they are.
 */
package net.mcreator.betteradminutilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Server configuration for BetterAdminUtilities command groups and the PvP default.
 * <p>Create or edit {@code <server-root>/serverconfig/betteradminutilities-server.properties}.
 * Set {@code enable_*} to {@code false} to disable a feature group. The PvP state is stored as {@code pvp_enabled}.</p>
 */
public final class AdminUtilitiesServerConfig
{
	private static final Path CONFIG_PATH = FMLPaths.GAMEDIR.get()
			.resolve("serverconfig")
			.resolve("betteradminutilities-server.properties");

	/**
	 * Null until the first get or reload. All callers share this one mutable instance, so a change
	 * made by setPvpEnabled is seen by anyone already holding it.
	 */
	private static Settings cachedSettings;

	private AdminUtilitiesServerConfig()
	{
	}

	public static Settings get()
	{
		// Only the first call reads and rewrites the file; later calls return the same object
		// without touching disk.
		if (cachedSettings == null)
			cachedSettings = load();

		return cachedSettings;
	}

	public static Settings reload()
	{
		// Builds a new Settings, so objects returned by earlier get calls keep their old values.
		cachedSettings = load();
		return cachedSettings;
	}

	/** Updates the in-memory PvP setting and writes it to the config file. */
	public static void setPvpEnabled(boolean enabled)
	{
		// If nothing is cached yet, get loads the file, and that load already writes it once
		// before the save below writes it again.
		final Settings settings = get();
		settings.pvpEnabled = enabled;
		save(settings);
		cachedSettings = settings;
	}

	private static Settings load()
	{
		final Properties properties = new Properties();

		// With no file the properties stay empty, so every key falls back to true.
		if (Files.exists(CONFIG_PATH))
		{
			try (InputStream inputStream = Files.newInputStream(CONFIG_PATH))
			{
				// If reading fails part-way, keys parsed before the failure remain and the rest
				// use their fallbacks.
				properties.load(inputStream);
			}
			catch (IOException ignored)
			{
			}
		}

		final Settings settings = new Settings();

		settings.flyEnabled = getBoolean(properties, "enable_fly", true);
		settings.feedEnabled = getBoolean(properties, "enable_feed", true);
		settings.healEnabled = getBoolean(properties, "enable_heal", true);
		settings.speedEnabled = getBoolean(properties, "enable_speed", true);
		settings.pvpCommandEnabled = getBoolean(properties, "enable_pvp", true);
		settings.randomTpEnabled = getBoolean(properties, "enable_randomtp", true);
		settings.tpaEnabled = getBoolean(properties, "enable_tpa", true);
		settings.hideEnabled = getBoolean(properties, "enable_hide", true);
		settings.freezeEnabled = getBoolean(properties, "enable_freeze", true);
		settings.clearLagEnabled = getBoolean(properties, "enable_clearlag", true);
		// Holds the stored PvP state itself, separate from enable_pvp, which only turns the PvP
		// command group on or off.
		settings.pvpEnabled = getBoolean(properties, "pvp_enabled", true);

		// Writing back at once fills in absent keys and normalises values: "yes" parses as false
		// and is then stored as false.
		save(settings);
		return settings;
	}

	private static void save(Settings settings)
	{
		final Properties properties = new Properties();

		properties.setProperty("enable_fly", Boolean.toString(settings.flyEnabled));
		properties.setProperty("enable_feed", Boolean.toString(settings.feedEnabled));
		properties.setProperty("enable_heal", Boolean.toString(settings.healEnabled));
		properties.setProperty("enable_speed", Boolean.toString(settings.speedEnabled));
		properties.setProperty("enable_pvp", Boolean.toString(settings.pvpCommandEnabled));
		properties.setProperty("enable_randomtp", Boolean.toString(settings.randomTpEnabled));
		properties.setProperty("enable_tpa", Boolean.toString(settings.tpaEnabled));
		properties.setProperty("enable_hide", Boolean.toString(settings.hideEnabled));
		properties.setProperty("enable_freeze", Boolean.toString(settings.freezeEnabled));
		properties.setProperty("enable_clearlag", Boolean.toString(settings.clearLagEnabled));
		properties.setProperty("pvp_enabled", Boolean.toString(settings.pvpEnabled));

		try
		{
			// Creates the serverconfig folder if needed. store replaces the whole file, so
			// hand-added keys or comments do not survive the next load or setPvpEnabled.
			Files.createDirectories(CONFIG_PATH.getParent());

			try (OutputStream outputStream = Files.newOutputStream(CONFIG_PATH))
			{
				properties.store(outputStream, """
						BetterAdminUtilities server config
						Set enable_* to false to completely disable that command group.
						Restart the server after changing enable_* values.""");
			}
		}
		catch (IOException ignored)
		{
		}
	}

	private static boolean getBoolean(Properties properties, String key, boolean fallback)
	{
		final String value = properties.getProperty(key);
		// Only a missing key uses the fallback. A present value is trimmed and parsed without
		// regard to case, so " TRUE " gives true, while "1" or "on" gives false.
		if (value == null)
			return fallback;

		return Boolean.parseBoolean(value.trim());
	}

	/** Server command toggles and the PvP setting. */
	public static final class Settings
	{

		/**
		 * These fields are private, but the enclosing class assigns them directly in load and
		 * setPvpEnabled; other code can only read them through the getters. Their defaults of true
		 * match the fallbacks used in load.
		 */
		private boolean flyEnabled = true;
		private boolean feedEnabled = true;
		private boolean healEnabled = true;
		private boolean speedEnabled = true;
		private boolean pvpCommandEnabled = true;
		private boolean randomTpEnabled = true;
		private boolean tpaEnabled = true;
		private boolean hideEnabled = true;
		private boolean freezeEnabled = true;
		private boolean clearLagEnabled = true;
		private boolean pvpEnabled = true;

		public boolean isFlyEnabled()
		{
			return flyEnabled;
		}

		public boolean isFeedEnabled()
		{
			return feedEnabled;
		}

		public boolean isHealEnabled()
		{
			return healEnabled;
		}

		public boolean isSpeedEnabled()
		{
			return speedEnabled;
		}

		public boolean isPvpCommandEnabled()
		{
			return pvpCommandEnabled;
		}

		public boolean isRandomTpEnabled()
		{
			return randomTpEnabled;
		}

		public boolean isTpaEnabled()
		{
			return tpaEnabled;
		}

		public boolean isHideEnabled()
		{
			return hideEnabled;
		}

		public boolean isFreezeEnabled()
		{
			return freezeEnabled;
		}

		public boolean isClearLagEnabled()
		{
			return clearLagEnabled;
		}

		public boolean isPvpEnabled()
		{
			return pvpEnabled;
		}
	}
}
