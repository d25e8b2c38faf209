/*
 * Sends a notification in the background through the plugin when a player joins or quits, but only
 * for players holding c.notifypo. Both handlers read keys and text from config on each event, log
 * instead of sending while either key is a placeholder, and drop any exception.
 */
package com.solrilix.bukkit.pusho;

import java.net.URLEncoder;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class sessionPlayer implements Listener {
	private final PushoverChePlugin plugin;

	public sessionPlayer(PushoverChePlugin instance) {
		plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		try {
			String apikey = plugin.getConfig().getString("APIKEY");
			String userkey = plugin.getConfig().getString("USERKEY");
			String loggedinmsg = plugin.getConfig().getString("loggedinmsg");
			// Name and configured text are encoded together, e.g. "Steve" and "joined" give
			// "Steve+joined".
			String msg2 = URLEncoder.encode(event.getPlayer().getName() + " " + loggedinmsg, "UTF-8");
			if (!apikey.equalsIgnoreCase("your api key")
					&& !userkey.equalsIgnoreCase("your user key")) {
				// Checked only after the keys, so a player without permission causes neither a
				// send nor a log line.
				if (event.getPlayer().hasPermission("c.notifypo")) {
					plugin.sendMessageAsync(msg2, apikey, userkey);
				}
			} else {
				plugin.getLogger().info("Plugin not configured yet...");
			}
		} catch (Exception e) {
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		try {
			String apikey = plugin.getConfig().getString("APIKEY");
			String userkey = plugin.getConfig().getString("USERKEY");
			String logoutmsg = plugin.getConfig().getString("logoutmsg");
			// Built the same way as the join message, using logoutmsg.
			String msg2 = URLEncoder.encode(event.getPlayer().getName() + " " + logoutmsg, "UTF-8");
			if (!apikey.equalsIgnoreCase("your api key")
					&& !userkey.equalsIgnoreCase("your user key")) {
				if (event.getPlayer().hasPermission("c.notifypo")) {
					plugin.sendMessageAsync(msg2, apikey, userkey);
				}
			} else {
				plugin.getLogger().info("Plugin not configured yet...");
			}
		} catch (Exception e) {
		}
	}

}
