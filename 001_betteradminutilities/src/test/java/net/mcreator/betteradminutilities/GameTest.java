/*
 * Base for the edition 001 tests: start() resets the config directory and loads the mod into a new
 * game kept in the game field. The helpers read chat, the config file, entity names and positions
 * through that game, so each test calls start() before using game.
 */
package net.mcreator.betteradminutilities;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Loads edition 001 into a fresh stand-in game; the tests act only through the game. */
abstract class GameTest {
	static final Path CONFIG = Path.of("serverconfig", "betteradminutilities-server.properties");
	Main game;

	/** Deletes serverconfig, writes the given config lines if any, then loads the edition once. */
	Main start(String... config) throws Exception {
		if (Files.exists(CONFIG.getParent())) {
			try (Stream<Path> walk = Files.walk(CONFIG.getParent())) {
				// Reverse path order deletes files before the directories that hold them.
				walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		// With no lines no file is written, so the mod's first load creates it.
		if (config.length > 0) {
			Files.createDirectories(CONFIG.getParent());
			Files.write(CONFIG, List.of(config));
		}
		// The mod classes come from the mod.classes system property, and the game's output lines
		// are discarded.
		game = Main.load(Path.of(System.getProperty("mod.classes")), line -> {});
		return game;
	}

	String last(String name) {
		List<String> chat = game.chat(name);
		// Chat is the whole history, so this gives the newest line, or null when there is none.
		return chat.isEmpty() ? null : chat.get(chat.size() - 1);
	}

	Properties config() throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(CONFIG)) {
			properties.load(reader);
		}
		return properties;
	}

	Set<String> names() {
		// A TreeSet sorts the names and drops duplicates, so two entities with one name count
		// once.
		Set<String> names = new TreeSet<>();
		for (ServerLevel level : game.server().m_129785_()) {
			for (Entity entity : level.m_8583_()) {
				names.add(entity.getName());
			}
		}
		return names;
	}

	void assertAt(String name, double x, double y, double z) {
		Entity entity = game.entity(name);
		// Compares exact doubles, so callers pass the block-centred values expected.
		assertEquals(List.of(x, y, z), List.of(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), name + " position");
	}
}
