package org.bukkit;

import java.util.*;
import java.util.concurrent.*;

import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;

import pushover.*;

/** Stand-in for the Bukkit server and scheduler; main starts it on console lines. */
public class Bukkit extends PluginManager {
	private static Bukkit server;
	private static JavaPlugin plugin;
	private final Map<String, Player> players = new HashMap<>();
	// each task's next tick and period
	private final Map<Runnable, long[]> tasks = new HashMap<>();
	private long tick;
	private final ExecutorService async = Executors.newSingleThreadExecutor();

	public static Bukkit getServer() {
		return server;
	}

	public static Player[] getOnlinePlayers() {
		return server.players.values().toArray(new Player[0]);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public Bukkit getScheduler() {
		return this;
	}

	public void runTaskTimer(JavaPlugin owner, Runnable task, long delay,
			long period) {
		tasks.put(task, new long[] { tick + delay, Math.max(period, 1) });
	}

	/**
	 * Returns a Future, not a BukkitTask, and ignores the owner.
	 */
	public Future<?> runTaskAsynchronously(JavaPlugin owner, Runnable task) {
		return async.submit(task);
	}

	/**
	 * Clears every task whatever the owner, while Bukkit cancels only that plugin's tasks.
	 */
	public void cancelTasks(JavaPlugin owner) {
		tasks.clear();
	}

	public static void enable() throws Exception {
		server = new Bukkit();
		plugin = (JavaPlugin) Class.forName(new PluginDescriptionFile(
				Bukkit.class.getResourceAsStream("/plugin.yml")).getString("main")).newInstance();
		plugin.onEnable();
	}

	/** Runs a console line; false after stop. */
	public static boolean console(String line) throws Exception {
		String[] words = line.split(" ");
		Player player = server.players.get(words[words.length > 1 ? 1 : 0]);
		switch (words[0]) {
		case "join":
			player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
			server.players.put(words[1], player);
			server.callEvent(new PlayerJoinEvent(player));
			break;
		case "quit":
			server.callEvent(new PlayerQuitEvent(player));
			server.players.remove(words[1]);
			break;
		case "cmd":
			plugin.getCommand(words[2]).execute(words[1].equals("console") ? new CommandSender()
					: player, words[2], Arrays.copyOfRange(words, 3, words.length));
			break;
		case "tick":
			// Time moves only on tick lines, and a task overdue by several periods runs that many
			// times at once.
			server.tick += Long.parseLong(words[1]);
			for (Runnable task : server.tasks.keySet()) {
				for (long[] due = server.tasks.get(task); due[0] <= server.tick; due[0] += due[1]) {
					task.run();
				}
			}
			break;
		case "stop":
			plugin.onDisable();
			return false;
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		PushoverStub.start(Integer.parseInt(args[0]));
		enable();
		Scanner in = new Scanner(System.in);
		while (console(in.hasNextLine() ? in.nextLine() : "stop")) {
		}
		server.async.shutdown();
		server.async.awaitTermination(9, TimeUnit.SECONDS);
		System.exit(0);
	}
}
