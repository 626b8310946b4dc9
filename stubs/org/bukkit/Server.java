// Stand-in for the Bukkit server: loads the plugin of plugin.yml on the classpath and runs
// console lines (see README.md) that play the players and the owner.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File pluginsFolder;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private Map<String, Object> description;
	private PluginManager pluginManager;
	private JavaPlugin plugin;

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		server.enablePlugin();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			if (!server.console(line)) {
				return;
			}
		}
		server.console("stop");
	}

	// Creates plugin.yml's main class, registers its commands with it as executor and enables it.
	@SuppressWarnings("unchecked")
	public void enablePlugin() throws ReflectiveOperationException {
		description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		pluginManager = new PluginManager();
		Class<?> main = Class.forName(String.valueOf(description.get("main")));
		plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
		commands.clear();
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		declared.forEach((name, command) -> commands.put(name, new PluginCommand(name, String.valueOf(command.get("usage")), plugin)));
		plugin.onEnable();
	}

	// Runs one console line, then every delayed task; false once the server stops.
	public boolean console(String line) {
		String[] words = line.split(" ", -1);
		try {
			switch (words[0]) {
			case "join":
				Player player = players.computeIfAbsent(words[1], Player::new);
				player.setPlayerListName(player.getName());
				// The login event carries no player here, unlike Bukkit's PlayerLoginEvent, whose
				// getPlayer gives the one logging in.
				pluginManager.callEvent(new PlayerLoginEvent());
				online.put(player.getName(), player);
				break;
			case "quit":
				online.remove(words[1]);
				break;
			case "op":
				players.get(words[1]).setOp(true);
				break;
			case "perm":
				players.get(words[1]).addPermission(words[2]);
				break;
			case "tab":
				System.out.println(command(words, 2, true));
				break;
			case "list":
				online.values().forEach(each -> System.out.println(each.getName() + ": " + each.getPlayerListName()));
				break;
			case "reload":
				plugin.onDisable();
				enablePlugin();
				break;
			case "stop":
				plugin.onDisable();
				return false;
			default:
				command(words, 1, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Every delayed task runs here before the next line, whatever its delay, where a real
		// server runs it only after that many ticks of about a twentieth of a second have passed.
		scheduler.runPending();
		return true;
	}

	// Runs "NAME /COMMAND ARGS..." starting at words[at - 1], or returns its tab completion.
	private Object command(String[] words, int at, boolean tab) {
		Player player = online.get(words[at - 1]);
		String label = words[at].substring(1);
		PluginCommand command = commands.get(label);
		if (player == null || command == null) {
			throw new IllegalArgumentException("No online player " + words[at - 1] + " or no command " + words[at]);
		}
		String[] args = Arrays.copyOfRange(words, at + 1, words.length);
		if (tab) {
			return command.tabComplete(player, label, args);
		}
		command.execute(player, label, args);
		return null;
	}

	public File getPluginDataFolder() {
		return new File(pluginsFolder, String.valueOf(description.get("name")));
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		return online.values();
	}

	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}
}
