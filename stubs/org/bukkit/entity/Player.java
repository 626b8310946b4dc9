// Stand-in for the Bukkit server API: an online player; its messages go to the console.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private final Set<String> permissions = new HashSet<>();
	private boolean op;
	private String playerListName;

	public Player(String name) {
		super(name);
		playerListName = name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public String getPlayerListName() {
		return playerListName;
	}

	public void setPlayerListName(String name) {
		// Null is kept here; Bukkit resets it to the player's name.
		playerListName = name;
	}
}
