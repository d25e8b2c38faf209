package com.solrilix.bukkit.pusho;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Sends a Pushover notification when a player with c.notifypo joins or leaves.
 */
public class sessionPlayer implements Listener {
	private final PushoverChePlugin plugin;

	public sessionPlayer(PushoverChePlugin instance) {
		plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		try {
			String msg2 = null;
			String apikey = plugin.getConfig().getString("APIKEY");
			String userkey = plugin.getConfig().getString("USERKEY");
			String loggedinmsg = plugin.getConfig().getString("loggedinmsg");
			msg2 = event.getPlayer().getName() + " " + loggedinmsg;
			// The placeholder check runs before the permission check, so an unconfigured plugin
			// logs on every join, whatever the player's permission.
			if (!apikey.equalsIgnoreCase("your api key")
					&& !userkey.equalsIgnoreCase("your user key")) {
				if (event.getPlayer().hasPermission("c.notifypo")) {
					plugin.sendMessage(msg2, apikey, userkey);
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
			String msg2 = null;
			String apikey = plugin.getConfig().getString("APIKEY");
			String userkey = plugin.getConfig().getString("USERKEY");
			String logoutmsg = plugin.getConfig().getString("logoutmsg");
			// The player name and configured text go into the form body as they are, without
			// URL-encoding.
			msg2 = event.getPlayer().getName() + " " + logoutmsg;
			// Same rule as on join: both keys must differ from the placeholders, and only players
			// holding c.notifypo trigger a message.
			if (!apikey.equalsIgnoreCase("your api key")
					&& !userkey.equalsIgnoreCase("your user key")) {
				if (event.getPlayer().hasPermission("c.notifypo")) {
					plugin.sendMessage(msg2, apikey, userkey);
				}
			} else {
				plugin.getLogger().info("Plugin not configured yet...");
			}
		} catch (Exception e) {
		}
	}

}
