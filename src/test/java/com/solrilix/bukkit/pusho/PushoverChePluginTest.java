package com.solrilix.bukkit.pusho;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;

import org.bukkit.*;
import org.junit.*;

import pushover.*;

public class PushoverChePluginTest {
	private static final File CONFIG = new File("plugins/PushoverChe/config.yml");
	private static final String KEYS = "APIKEY: k\nUSERKEY: u\nAPIURL: https://127.0.0.1:18443/\n";
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void start() throws Exception {
		PushoverStub.start(18443);
		System.setOut(new PrintStream(out, true));
		CONFIG.getParentFile().mkdirs();
	}

	/** Enables on this config.yml (none if null), runs lines, gives what was printed. */
	private static String enable(String config, String... lines) throws Exception {
		// Deleting first lets a null config start the plugin unconfigured.
		CONFIG.delete();
		if (config != null) {
			Files.write(CONFIG.toPath(), config.getBytes());
		}
		Bukkit.enable();
		return run(lines);
	}

	private static String run(String... lines) throws Exception {
		for (String line : lines) {
			Bukkit.console(line);
			// The executor has one thread, so waiting on an empty task waits out every async send
			// this line queued, which fixes the print order.
			Bukkit.getServer().runTaskAsynchronously(null, () -> {}).get();
		}
		String printed = out.toString();
		out.reset();
		return printed;
	}

	private static String sent(String fields) {
		// Fields come in TreeMap order: sent("hi, title=T") gives {message=hi, title=T, token=k,
		// user=u}.
		return "Pushover {message=" + fields + ", token=k, user=u}\n";
	}

	@Test
	public void unconfigured() throws Exception {
		assertEquals("POMSG - automatic online players to pushover disbled...\n"
				+ "PushoverChe version 1.0 is enabled!\nUse only in game...!\n"
				+ "Plugin not configured yet...\nPlugin not configured yet...\n"
				+ "[to Bob] You dont have permissions for do that...\n"
				+ "[to Ann] /pomsg <text...> | /pomsg reload\n"
				+ "[to Ann] Plugin not configured yet...\n"
				+ "[to Ann] You dont have permissions for do that...\n"
				+ "Goodbye world!\n",
				enable(null, "cmd console pomsg hi", "join Ann c.pushovermsg", "join Bob",
						"cmd Bob pomsg hi", "cmd Ann pomsg", "cmd Ann pomsg hi", "cmd Ann pomsg reload",
						"stop"));
		assertTrue(CONFIG.exists());
	}

	@Test(timeout = 9000)
	public void pomsgJoinAndQuitSend() throws Exception {
		// a silent service stalls no join, tick or quit
		try (ServerSocket silent = new ServerSocket(0)) {
			enable(KEYS.replace("18443", "" + silent.getLocalPort()) + "enabletplayers: true");
			Bukkit.console("join Ann c.notifypo");
			Bukkit.console("tick 60");
			Bukkit.console("quit Ann");
		}
		// This starts a fresh server and plugin and clears the buffer, so only later output is
		// compared.
		enable(KEYS);
		// Bob, holding no permissions, sends nothing on join or quit.
		assertEquals(sent("Ann joined") + sent("hi & bye , title=MC: Ann") + "[to Ann] Sent.\n"
				+ sent("Ann left"), run("join Ann c.pushovermsg c.notifypo", "join Bob",
						"cmd Ann pomsg hi & bye", "quit Bob", "quit Ann"));
	}

	@Test
	public void reload() throws Exception {
		enable(KEYS + "enabletplayers: true", "join Ann c.pushovermsg c.pushovermsgreload");
		Files.write(CONFIG.toPath(), (KEYS + "enabletplayers: true\ntimetosayplayers: 2").getBytes());
		// Exactly one "1 online" send is expected 60 ticks after the reload.
		assertEquals("[to Ann] Config reloaded...\nPOMSG - Time set in 2 minutes\n" + sent("1 online"),
				run("cmd Ann pomsg reload", "tick 60"));
	}

	@Test
	public void timer() throws Exception {
		assertEquals("POMSG - Time set in 1 minutes\nPushoverChe version 1.0 is enabled!\n",
				enable(KEYS + "enabletplayers: true\ntimetosayplayers: 1", "join Ann", "tick 59"));
		// Tick 60 brings the first send; 1199 more ticks reach 1259 with none.
		assertEquals(sent("1 online"), run("tick 1", "tick 1199"));
		// Tick 1260, 1200 ticks after the first send, brings the second.
		assertEquals(sent("1 online"), run("tick 1"));
	}

	@Test
	public void sendMessage() throws Exception {
		enable(KEYS);
		PushoverChePlugin plugin = new PushoverChePlugin();
		assertTrue(plugin.sendMessage("hi", "k", "u").startsWith("{\"status\":1,"));
		// Without a token the stub answers 400, which sendBasePO must raise as an IOException.
		assertThrows(IOException.class, () -> plugin.sendBasePO("user=u&message=hi"));
	}
}
