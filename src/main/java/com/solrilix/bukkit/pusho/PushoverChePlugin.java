/*
 * Sends push notifications by posting form fields (token, user, message and, for commands, title)
 * over HTTPS to the URL in config key APIURL, with the keys taken from APIKEY and USERKEY.
 * onEnable starts a repeating task that reports the online player count, registers the join/quit
 * listener and installs the pomsg command, which sends the player's words titled with their list
 * name. Every sender skips sending while either key still equals its placeholder text. The reload
 * subcommand cancels this plugin's scheduled tasks before calling startpoPlayers again.
 */
package com.solrilix.bukkit.pusho;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class PushoverChePlugin extends JavaPlugin {

	/**
	 * Gets this plugin so its handlers can read config and call sendMessageAsync.
	 */
	private final sessionPlayer playerListener = new sessionPlayer(this);

	@Override
	public void onDisable() {
		// Output some info so we can check all is well
		getLogger().info("Goodbye world!");
	}

	public String sendBasePO(String baseMsg) throws IOException {
		// Each call opens a new HTTPS connection to the messages endpoint APIURL, and baseMsg is
		// sent as the whole form body.
		URL pushoverAPI = new URL(getConfig().getString("APIURL"));
		HttpsURLConnection connection = (HttpsURLConnection) pushoverAPI
				.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(baseMsg.getBytes(Charset.forName("UTF-8")));
		outputStream.close();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));
		// Response lines are joined with no separator, so a multi-line reply comes back as one
		// line.
		String output = "";
		String outputCache = "";
		while ((outputCache = br.readLine()) != null) {
			output = output + outputCache;
		}
		br.close();
		return output;
	}

	public String sendMessage(String message, String apikey, String userkey)
			throws UnsupportedEncodingException, IOException {
		// Fields are joined as given, so any URL-encoding of message is the caller's job.
		String fullraw = "token=" + apikey + "&user=" + userkey;
		return sendBasePO(fullraw + "&message=" + message);
	}

	// Sends off the main thread, so a slow service stalls no tick.
	public void sendMessageAsync(final String message, final String apikey,
			final String userkey) {
		// Any IOException ends the background task with nothing logged.
		getServer().getScheduler().runTaskAsynchronously(this, new Runnable() {
			public void run() {
				try {
					sendMessage(message, apikey, userkey);
				} catch (IOException e) {
				}
			}
		});
	}

	public void startpoPlayers() {
		// When the flag is false no timer is scheduled.
		if (getConfig().getBoolean("enabletplayers")) {
			// Converts minutes to server ticks at 20 ticks per second (60 * 20 = 1200 per
			// minute), e.g. 5 minutes gives 6000 ticks.
			long duration = Long.parseLong(getConfig()
					.getString("timetosayplayers"))
					* 60 * 20;
			System.out.println("POMSG - Time set in " +  duration / 20 / 60 + " minutes");
			// First run comes after 60 ticks (3 seconds), then every duration ticks; keys and text
			// are read from config on each run.
			getServer().getScheduler().runTaskTimer(this, new Runnable() {
				public void run() {
					try {
						String apikey = getConfig().getString("APIKEY");
						String userkey = getConfig().getString("USERKEY");
						// The count comes first, e.g. 4 players and text " online" give "4
						// online".
						String msg3 = Bukkit.getOnlinePlayers().length
								+ getConfig().getString("oplayersmessage");
						if (!apikey.equalsIgnoreCase("your api key") && !userkey.equalsIgnoreCase("your user key")) {
							sendMessageAsync(msg3, apikey, userkey);
						} else {
							System.out.println("Plugin not configured yet...");	
						}
					} catch (Exception e) {
					}
				}
			}, 60L, duration);
		} else {
			System.out.println("POMSG - automatic online players to pushover disbled...");
		}
	}

	public void onEnable() {
		startpoPlayers();
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(playerListener, this);
		saveDefaultConfig();

		getCommand("pomsg").setExecutor(new CommandExecutor() {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] split) {
				if (!(sender instanceof Player)) {
					getLogger().info("Use only in game...!");
					return true;
				}
				Player player = (Player) sender;
				if (!player.hasPermission("c.pushovermsg")) {
					player.sendMessage("You dont have permissions for do that...");
					return true;
				}
				// With no arguments it returns false, so Bukkit shows the command's usage text.
				if (split.length > 0) { // at least one argument
					if (split[0].equalsIgnoreCase("reload")) {
						if (!player.hasPermission("c.pushovermsgreload")) {
							player.sendMessage("You dont have permissions for do that...");
							return true;
						}
						reloadConfig();
						player.sendMessage("Config reloaded...");
						// startpoPlayers schedules a new timer on each call, so without this
						// cancel each reload would add another repeating sender.
						getServer().getScheduler().cancelTasks(PushoverChePlugin.this);
						startpoPlayers();
						return true;
					}
					String tempstr = "";
					// Each word gets a trailing space, e.g. ["hi","all"] becomes "hi all ".
					for (int i = 0; i < split.length; i++) {
						tempstr = tempstr + split[i] + " ";
					}
					String nombre = player.getPlayerListName();
					try {
						// TITLEMSG is appended as is and the encoded name follows it directly,
						// e.g. "hi all " and player Bob give "hi+all+&title=" + TITLEMSG + "Bob".
						String msg1 = URLEncoder.encode(tempstr, "UTF-8") + "&title="
								+ getConfig().getString("TITLEMSG")
								+ URLEncoder.encode(nombre, "UTF-8");
						String apikey = getConfig().getString("APIKEY");
						String userkey = getConfig().getString("USERKEY");
						if (!apikey.equalsIgnoreCase("your api key") && !userkey.equalsIgnoreCase("your user key")) {
							// Unlike the timer and listener, this sends on the calling thread and
							// waits for the response before confirming with ONSENDMSG.
							sendMessage(msg1, apikey, userkey);
							player.sendMessage(getConfig().getString(
									"ONSENDMSG"));
						} else {
							player.sendMessage("Plugin not configured yet...");
						}
					} catch (Exception e) {
					}
					return true;
				} else {
					return false;
				}
			}

		});

		// Output some info so we can check all is well
		PluginDescriptionFile pdfFile = this.getDescription();
		getLogger().info(
				pdfFile.getName() + " version " + pdfFile.getVersion()
						+ " is enabled!");
	}

}
