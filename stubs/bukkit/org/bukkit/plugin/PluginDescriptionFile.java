package org.bukkit.plugin;

import java.io.*;
import java.util.*;

import org.yaml.snakeyaml.*;

/** Stand-in for plugin.yml and the config: YAML streams, each over the last. */
public class PluginDescriptionFile extends HashMap<String, Object> {
	public PluginDescriptionFile(InputStream... yamls) {
		for (InputStream yaml : yamls) {
			if (yaml != null) {
				putAll(new Yaml().load(yaml));
			}
		}
	}

	public String getString(String key) {
		// A missing key gives the text "null", where Bukkit's getString gives null.
		return String.valueOf(get(key));
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(get(key));
	}

	public String getName() {
		return getString("name");
	}

	public String getVersion() {
		return getString("version");
	}
}
