// Stand-in for the Bukkit server API: the colour and format codes the plugin sends.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), RED('c'), BOLD('l'), DARK_RED('4'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
