package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.plugin.*;

/** Stand-in for Bukkit's JavaPlugin; its config is plugins/NAME/config.yml over the jar's. */
public class JavaPlugin {
	private final PluginDescriptionFile description = new PluginDescriptionFile(
			getClass().getResourceAsStream("/plugin.yml"));
	private final File configFile = new File("plugins/" + description.getName(),
			"config.yml");
	private final Map<String, Command> commands = new HashMap<>();
	private PluginDescriptionFile config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Bukkit getServer() {
		return Bukkit.getServer();
	}

	public Logger getLogger() {
		return new Logger(null, null) {
			public void info(String message) {
				// Prints the bare message, without Bukkit's plugin-name prefix.
				System.out.println(message);
			}
		};
	}

	public Command getCommand(String name) {
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		return commands.computeIfAbsent(name,
				key -> new Command((String) ((Map<?, ?>) declared.get(key)).get("usage")));
	}

	public PluginDescriptionFile getConfig() {
		if (config == null) {
			try (InputStream saved = configFile.exists() ? new FileInputStream(configFile) : null) {
				config = new PluginDescriptionFile(getClass().getResourceAsStream("/config.yml"),
						saved);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return config;
	}

	public void reloadConfig() {
		// Only drops the cache, so the file is read at the next getConfig, while Bukkit rereads it
		// here.
		config = null;
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			try {
				Files.copy(getClass().getResourceAsStream("/config.yml"),
						configFile.toPath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
