// Stand-in for the Bukkit server API: sent to the listeners when a player logs in.
package org.bukkit.event.player;

public class PlayerLoginEvent {
}
