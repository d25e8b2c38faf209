package org.bukkit.entity;

import java.util.*;

import org.bukkit.command.*;

/** Stand-in for Bukkit's Player; what it is told is shown on the console. */
public class Player extends CommandSender {
	private final String name;
	private final List<String> permissions;

	public Player(String name, List<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public String getPlayerListName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		super.sendMessage("[to " + name + "] " + message);
	}
}
