/*
 * Gives each test a new game. Before each test the config folder is wiped and the mod is loaded
 * again. Subclasses get helpers for chat, entity lookup and the mod's config files.
 */
package net.mcreator.betteradminutilities;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import org.junit.jupiter.api.BeforeEach;

/** Loads a fresh copy of the edition on a clean config folder before each test. */
abstract class GameTestBase {
	static final Path CONFIG = Path.of("config", "betteradminutilities");
	Main game;

	@BeforeEach
	void load() throws Exception {
		if (Files.exists(Path.of("config"))) {
			try (Stream<Path> walk = Files.walk(Path.of("config"))) {
				// Reverse order deletes files before their folders, which must be empty before
				// they can be removed.
				walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		// The mod.classes system property names the mod's class path. Each line passed to the
		// consumer is dropped.
		game = Main.load(Path.of(System.getProperty("mod.classes")), line -> {});
	}

	String last(String name) {
		List<String> lines = game.chat(name);
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	boolean exists(String name) {
		try {
			game.entity(name);
			return true;
		} catch (IllegalArgumentException gone) {
			return false;
		}
	}

	static void write(String file, String text) throws IOException {
		Files.createDirectories(CONFIG);
		Files.writeString(CONFIG.resolve(file), text);
	}

	static Properties read(String file) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(CONFIG.resolve(file))) {
			properties.load(reader);
		}
		return properties;
	}
}
