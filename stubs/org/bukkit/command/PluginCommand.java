// Stand-in for the Bukkit server API: a command of plugin.yml, run by its plugin.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
	private final String usage;
	private final CommandExecutor executor;
	private TabCompleter tabCompleter;

	public PluginCommand(String name, String usage, CommandExecutor executor) {
		super(name);
		this.usage = usage;
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter tabCompleter) {
		this.tabCompleter = tabCompleter;
	}

	// A command that returns false shows its usage line.
	public void execute(CommandSender sender, String label, String[] args) {
		if (!executor.onCommand(sender, this, label, args)) {
			sender.sendMessage(usage);
		}
	}

	public List<String> tabComplete(CommandSender sender, String label, String[] args) {
		// Null without a completer; Bukkit would then ask the executor.
		return tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, label, args);
	}
}
