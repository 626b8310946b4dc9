/*
 * Bukkit plugin that lets players give themselves or others a custom tab-list name, stored in
 * players.yml under keys of the form "players. " plus either the player's UUID or account name,
 * chosen by the Use-UUID config flag. onEnable creates the data files and rewrites existing keys
 * to match the current Use-UUID setting. The login handler reapplies stored names, and onCommand
 * serves /tabname (set or reset), /tabrealname (find the account behind a list name) and /tablist.
 * All of them share the static instance and the in-memory PlayersConfig, which savePlayersConfig
 * writes to disk after each change. Stored text uses & for colour codes and _ for spaces,
 * converted to § and spaces only when shown.
 */
package me.pribetec.Tabname;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements CommandExecutor, Listener {
	/**
	 * Assigned first in onEnable; the scheduled login task and the command code read PlayersConfig
	 * and the plugin config through it, so it must be set before any event or command runs.
	 */
	static Main instance;
	/**
	 * Built when the plugin object is constructed, from the plugin's data folder.
	 */
	File PlayersYml = new File(this.getDataFolder(), "players.yml");
	
	/**
	 * Loaded once at construction and then used as the only copy of the stored names; each set or
	 * reset changes this object before savePlayersConfig persists it.
	 */
	FileConfiguration PlayersConfig = YamlConfiguration.loadConfiguration(PlayersYml);
	

	/**
	 * Order matters: instance is set before anything reads it, then the listener and the
	 * tabrealname completer are registered, then files are created, and only then are stored keys
	 * migrated.
	 */
	public void onEnable() {
		instance = this;
		System.out.println("[TabName] has been successfully been enabled!");
		this.getServer().getPluginManager().registerEvents(this, this);
		this.getCommand("tabrealname").setTabCompleter(this);
	
		

		// Generates config.yml and players.yml if they are missing.
		File config = new File(this.getDataFolder(), "config.yml");
		if (config.exists()) {
			System.out.println("[TabName] Config already generated!");
		}
		if (!config.exists()) {
			System.out.println("[TabName] Config already generated!");
			// saveDefaultConfig copies the bundled config.yml only when none exists, so edited
			// settings survive restarts.
			saveDefaultConfig();
		}
		if (!PlayersYml.exists()) {
			// Replace is true, but the call only runs when players.yml is absent, so stored names
			// are never overwritten.
			this.saveResource("players.yml", true);

		}
		// Migrates stored tabnames between name keys and UUID keys depending on Use-UUID.
		if(instance.getConfig().getBoolean("Use-UUID")) {
		// For each player the server has seen, a name key is moved to the UUID key by copying its
		// value and then setting the old key to null, which removes it. For example, "players.
		// Steve" becomes "players. " plus Steve's UUID, and the file is saved after each move.
		for (OfflinePlayer  TabnameUUIDRefresh : Bukkit.getServer().getOfflinePlayers()) {
			if (instance.PlayersConfig.contains("players. " + TabnameUUIDRefresh.getName())) {
				PlayersConfig.set("players. " + TabnameUUIDRefresh.getUniqueId(),
						PlayersConfig.getString("players. " + TabnameUUIDRefresh.getName()));
				PlayersConfig.set("players. " + TabnameUUIDRefresh.getName(), null);

				this.savePlayersConfig();
			}
			if (instance.PlayersConfig.contains("players. " + TabnameUUIDRefresh.getName())) {
				
			}
		}
		}
		// Reverse migration for name mode: a UUID key is copied to the player's current account
		// name and then deleted.
		if(!instance.getConfig().getBoolean("Use-UUID")) {
			for(OfflinePlayer TabnameUUIDRefresh : Bukkit.getServer().getOfflinePlayers()) {
				if(instance.PlayersConfig.contains("players. " + TabnameUUIDRefresh.getUniqueId())) {
					PlayersConfig.set("players. " + TabnameUUIDRefresh.getName(),PlayersConfig.getString("players. " + TabnameUUIDRefresh.getUniqueId()));
					PlayersConfig.set("players. " + TabnameUUIDRefresh.getUniqueId(),null);
					this.savePlayersConfig();
				}
				if(instance.PlayersConfig.contains("players. " + TabnameUUIDRefresh.getName())) {
					
				}
			}
		}
	}

	// What to save when tabname is set
	public void savePlayersConfig() {
		// Guard against saving before the fields exist.
		if (instance.PlayersConfig == null || PlayersYml == null) {
			return;
		}
		try {
			instance.PlayersConfig.save(PlayersYml);
		} catch (IOException ex) {
			// On a write failure the change stays in memory only; the next successful save writes
			// the whole configuration, including it.
			this.getLogger().log(Level.SEVERE, "Could not save config to " + PlayersYml, ex);
		}

	}

	public void onDisable() {
		System.out.println("[TabName] has successfully been disabled.");
	}

	// runs when player joins the servers
	@SuppressWarnings("unused")
	@EventHandler
	public void onLogin(PlayerLoginEvent event) {
		// PlayerLoginEvent fires before the player has fully joined, so the update is scheduled on
		// the main thread 10 server ticks later.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

			public void run() {
				// Every online player is refreshed, not just the one logging in, so all stored
				// names are reapplied on each login.
				for (Player TabnameRefresh : Bukkit.getServer().getOnlinePlayers()) {
					if(instance.getConfig().getBoolean("Use-UUID")) {
						if (instance.PlayersConfig.contains("players. " + TabnameRefresh.getUniqueId())) {
						// Stored "&aBig_Bob" is shown as "§aBig Bob": & becomes the colour marker
						// and _ becomes a space, because command arguments cannot contain spaces.
						TabnameRefresh.setPlayerListName(instance.PlayersConfig.getString("players. " + TabnameRefresh.getUniqueId()).replace("&", "§").replace("_", " "));
						}

						if (instance.PlayersConfig.contains("players. " + TabnameRefresh.getUniqueId())) {

						}
					}
					if(!instance.getConfig().getBoolean("Use-UUID")) {
						if(instance.PlayersConfig.contains("players. " + TabnameRefresh.getName())) {
							TabnameRefresh.setPlayerListName(instance.PlayersConfig.getString("players. " + TabnameRefresh.getName()).replace("&","§").replace("_"," "));
						}
						if(instance.PlayersConfig.contains("players. " + TabnameRefresh.getName())) {
							
						}
					}
				}

			}
		}, 10L);
	}

	/**
	 * Completes only the tabrealname argument, and only for a player with tab.realname; otherwise
	 * the list is empty. Returning null for other commands lets Bukkit fall back to its default
	 * completion.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("tabrealname") && sender instanceof Player) {
			Player player = (Player) sender;

			ArrayList<String> Tabnames = new ArrayList<String>();
			if (player.hasPermission("tab.realname")) {
				if (args.length ==1) {
					if(!args[0].equalsIgnoreCase("")) {
						for(Player Tabrealname : Bukkit.getOnlinePlayers()) {
							// Matching strips colour codes (marker and code character) and underscores
							// from both sides and ignores case. Typing "bigb" matches a list name shown
							// as green "BigBob".
							if(Tabrealname.getPlayerListName().toLowerCase().replaceAll("§.", "").replace("_", "").startsWith(args[0].toLowerCase().replaceAll("&.", "").replace("_", ""))) {
								// Suggestions turn § back into &, so what is offered has the same
								// form a player would type.
								Tabnames.add(Tabrealname.getPlayerListName().replace("§", "&").replace("_", ""));
							}
						}
					}
					if(args[0].equalsIgnoreCase("")) {
						for(Player Tabrealname : Bukkit.getOnlinePlayers()) {
							Tabnames.add(Tabrealname.getPlayerListName().replace("§", "&").replace("_",""));
						}
					}
				}
			}
			// Sorted by raw string, so names are grouped by their leading colour code before their
			// visible text.
			Collections.sort(Tabnames);
			return Tabnames;
		}
		return null;

	}

	/**
	 * Dispatches on the command name and returns true for all three plugin commands.
	 * Max-Name-Length is read as a string and parsed on every call; a missing or non-numeric value
	 * makes parseInt throw.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		int MaxNameLength = Integer.parseInt(this.getConfig().getString("Max-Name-Length"));
		if (cmd.getName().equalsIgnoreCase("tabname")) {
			if (sender instanceof Player) {

				Player player = (Player) sender;
				// With no arguments only this prompt is sent, because the later branches need
				// exactly one or two arguments.
				if (args.length == 0) {
					player.sendMessage("Specify a name!");
				}
				// A match among online players sets both flags, so the offline search and the
				// not-found message are skipped.
				boolean playerOnlineFound = false;
				boolean playerOfflineFound = false;
				// Sets other persons name
				if (args.length == 2) {
					// Two-argument form: args[0] is the new name or "reset", args[1] is the
					// target's account name, as in "/tabname &cRed_Fox Steve".
					String s = args[0];

					if (!s.equalsIgnoreCase("reset") && player.hasPermission("tab.others")) {

						// Length counts raw characters, including & codes and underscores:
						// "&cRed_Fox" is 9 characters, so with a limit of 8 it is refused.
						if (s.length() > MaxNameLength) {
							player.sendMessage("Name too long! Only " + MaxNameLength + " Characters!");
						}
						if (s.length() <= MaxNameLength) {

							for (Player playeronline : Bukkit.getServer().getOnlinePlayers()) {

								// Target names match case-insensitively, and only the first match
								// is used because of the break.
								if (playeronline.getName().equalsIgnoreCase(args[1])) {
									if(instance.getConfig().getBoolean("Use-UUID")) {
									instance.PlayersConfig.set("players. " + playeronline.getUniqueId(), s);
									this.savePlayersConfig();
									}
									if(!instance.getConfig().getBoolean("Use-UUID")) {
										instance.PlayersConfig.set("players. " + playeronline.getName(), s);
										this.savePlayersConfig();
									}
									
									// An online target sees the new name at once, as well as
									// having it stored.
									playeronline.setPlayerListName(s.replace("&", "§").replace("_", " "));
									playeronline.sendMessage(ChatColor.AQUA + "Your tabname was changed to "
											+ s.replace("&", "§").replace("_", " ") + ChatColor.AQUA + " by "
											+ player.getName() + "!");
									player.sendMessage(ChatColor.AQUA + "You have changed " + playeronline.getName()
											+ "'s tabname to " + s.replace("&", "§").replace("_", " ")
											+ ChatColor.AQUA + " Succesfully!");
									playerOnlineFound = true;
									playerOfflineFound = true;
									break;
								}
							}
							if (!playerOnlineFound) {
								// Only players who have been on this server appear here. An entry
								// whose name is null never matches, because equalsIgnoreCase(null)
								// returns false.
								for (OfflinePlayer playeroffline : Bukkit.getServer().getOfflinePlayers()) {
									if (args[1].equalsIgnoreCase(playeroffline.getName())) {
										if(instance.getConfig().getBoolean("Use-UUID")) {
												instance.PlayersConfig.set("players. " + playeroffline.getUniqueId(), s);
												this.savePlayersConfig();	
										}
										if(!instance.getConfig().getBoolean("Use-UUID")) {
											// The name is only stored; the login task applies it
											// when the player next joins.
											instance.PlayersConfig.set("players. " + playeroffline.getName(), s);
											this.savePlayersConfig();
										}
										
										player.sendMessage(ChatColor.AQUA + "You have changed " + args[1]
												+ "'s tabname to " + s.replace("&", "§").replace("_", " ")
												+ ChatColor.AQUA + " Succesfully!");
										player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD
												+ "Note this player is offline the next time they join there tabname will be updated!");
										playerOfflineFound = true;
										break;
									}
								}
							}
							if (!playerOfflineFound) {
								player.sendMessage(ChatColor.DARK_RED + "Couldn't set Tabname of " + args[1]
										+ " because player is not online nor was found in the offline players are you sure this person has joined this server before?");
							}
						}
					}
					// Someone without tab.others is told so unless they are an operator.
					if(!s.equalsIgnoreCase("reset") && !player.hasPermission("tab.others") && !player.isOp()) {
						player.sendMessage(ChatColor.DARK_RED +"You do not have the required permission to change other players name you need tab.others");
					}
					// Reset tabname.
					if (s.equalsIgnoreCase("reset") && player.hasPermission("tab.reset")) {
						
						// Resetting deletes the stored key by setting it to null and puts the list
						// name back to the account name.
						for (Player playeronline : Bukkit.getServer().getOnlinePlayers()) {

							if (playeronline.getName().equalsIgnoreCase(args[1])) {
								if(instance.getConfig().getBoolean("Use-UUID")) {
								instance.PlayersConfig.set("players. " + playeronline.getUniqueId(), null);
								this.savePlayersConfig();
								}
								if(!instance.getConfig().getBoolean("Use-UUID")) {
									instance.PlayersConfig.set("players. " + playeronline.getName(), null);
									this.savePlayersConfig();
								}
								
								playeronline.setPlayerListName(playeronline.getName());
								playeronline.sendMessage(ChatColor.AQUA + "Your tabname was reset" + " by " + player.getName() + "!");
								player.sendMessage(ChatColor.AQUA + "You have reset " + playeronline.getName() + "'s tabname Succesfully!");
								playerOnlineFound = true;
								playerOfflineFound = true;
								break;
							}
						}

						if (!playerOnlineFound) {
							// An offline reset only deletes the key; with no entry left, the login
							// task leaves their list name alone.
							for (OfflinePlayer playeroffline : Bukkit.getServer().getOfflinePlayers()) {
								if (args[1].equalsIgnoreCase(playeroffline.getName())) {
									if(instance.getConfig().getBoolean("Use-UUID")) {
										instance.PlayersConfig.set("players. " + playeroffline.getUniqueId(), null);
										this.savePlayersConfig();
									}
									if(!instance.getConfig().getBoolean("Use-UUID")) {
										instance.PlayersConfig.set("players. " + playeroffline.getName(), null);
										this.savePlayersConfig();
									}
									
									player.sendMessage(ChatColor.AQUA + "You have reset " + args[1]
											+ "'s tabname Succesfully!");
									player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD
											+ "Note this player is offline the next time they join there tabname will be updated!");
									playerOfflineFound = true;
									break;
								}
							}
						}
						if (!playerOfflineFound) {
							player.sendMessage(ChatColor.DARK_RED + "Couldn't reset Tabname of " + args[1]
									+ " because player is not online nor was found in the offline players are you sure this person has joined this server before?");
						}
					}
					if(s.equalsIgnoreCase("reset") && !player.hasPermission("tab.reset") && !player.isOp()) {
						player.sendMessage(ChatColor.DARK_RED + "You do not have the permissions required to do this command," + " permission required is tab.reset");
					}
				}

				// One-argument form changes the sender's own name and needs tab.name; "reset" in
				// any case clears it instead.
				if (player.hasPermission("tab.name") && args.length == 1) {

					String s = args[0];
					if (!s.equalsIgnoreCase("reset")) {
						if (s.length() > MaxNameLength) {
							player.sendMessage("Name too long! Only " + MaxNameLength + " Characters!");
						}
						// Same raw-length rule as for other players.
						if (s.length() <= MaxNameLength) {
							if(this.getConfig().getBoolean("Use-UUID")) {
								PlayersConfig.set("players. " + player.getUniqueId(), s);
								this.savePlayersConfig();
							}
							if(!this.getConfig().getBoolean("Use-UUID")) {
								PlayersConfig.set("players. " + player.getName(), s);
								this.savePlayersConfig();
							}
							
							player.setPlayerListName(s.replace("&", "§").replace("_", " "));
							player.sendMessage(ChatColor.AQUA + "You successfully set your tabname to: " + s.replace("&", "§").replace("_", " "));
						}

					}
					if (s.equalsIgnoreCase("reset")) {
						if(this.getConfig().getBoolean("Use-UUID")) {
						PlayersConfig.set("players. " + player.getUniqueId(), null);
						this.savePlayersConfig();
						}
						if(!this.getConfig().getBoolean("Use-UUID")) {
							PlayersConfig.set("players. " + player.getName(), null);
							this.savePlayersConfig();
						}
						
						// Restores the default list name, which is the account name.
						player.setPlayerListName(player.getName());
						player.sendMessage(ChatColor.AQUA + "You successfully reset your tabname!");
					}

				}
				// Refusal message for the one-argument form; arguments beyond two produce no reply
				// at all.
				if (args.length == 1) {
					if (!player.hasPermission("tab.name")) {
						player.sendMessage(ChatColor.DARK_RED + "You do not have the permissions required to do this command," + " permission required is tab.name");
					}
				}
			}
			// Returning true stops Bukkit from printing usage text; non-player senders get no
			// reply.
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("tabrealname")) {
			if (sender instanceof Player) {

				Player player = (Player) sender;
				boolean playerRealnameFound = false;
				// Gets online players real name
				if (player.hasPermission("tab.realname")) {
					if (args.length == 0) {
						player.sendMessage("Please Specify a name! No need to specify color codes though!");
					}
					if (args.length == 1) {
						// Each online list name has § changed to &, underscores removed and is
						// lowercased before a substring check, so typing "big" finds "§aBig Bob".
						// Every match is reported, so one search can list several players.
						for (Player tabrealname : Bukkit.getOnlinePlayers()) {
							String tabname = tabrealname.getPlayerListName().replace("§", "&").replace("_", "")
									.toLowerCase();
							String ColoredTabname = tabrealname.getPlayerListName();
							String playerspecified = args[0].toLowerCase().replace("&", "&").replace("_", "");
							// Check if tabname matches what specified if it gets contains it shows the
							// tabname, realname
							if (tabname.contains(playerspecified)) {
								player.sendMessage(ColoredTabname + ChatColor.RESET + " = " + tabrealname.getName());
								playerRealnameFound = true;
							}
						}
						// Sent only when no online list name contained the search text.
						if (!playerRealnameFound) {
							player.sendMessage(ChatColor.DARK_RED + "This specified tabname was not found are you sure you spelt it correctly? Color codes do not need to be specified!");
						}
					}
				}

				if (!player.hasPermission("tab.realname")) {
					player.sendMessage(ChatColor.DARK_RED + "You do not have the permissions required to do this command," + " permission required is tab.realname");
				}
			}
			return true;
		}
		
		// Command /tablist to list all players with a custom tabname. 
		if (cmd.getName().equalsIgnoreCase("tablist")) {
			if (sender instanceof Player) {

				Player player = (Player) sender;
				if (player.hasPermission("tab.list")) {
					if (args.length == 1) {
						player.sendMessage(ChatColor.DARK_RED + "To many arguments! only do /tablist");
					}
					if (args.length == 0) {
						// Lists only online players with a stored entry under the current key
						// mode, each shown as coloured list name, a reset code, then the account
						// name.
						for (Player tablist : Bukkit.getOnlinePlayers()) {
							String ColoredTabname = tablist.getPlayerListName();
							if(instance.getConfig().getBoolean("Use-UUID")) {
							if (instance.PlayersConfig.contains("players. " + tablist.getUniqueId())) {
								player.sendMessage(ColoredTabname + ChatColor.RESET + " = " + tablist.getName());
								
							}
							}
							if(!instance.getConfig().getBoolean("Use-UUID")) {
								if (instance.PlayersConfig.contains("players. " + tablist.getName())) {
									player.sendMessage(ColoredTabname + ChatColor.RESET + " = " + tablist.getName());
								}
							}
						}

					}
				}

				if (!player.hasPermission("tab.list")) {
					player.sendMessage(ChatColor.DARK_RED + "You do not have the permissions required to do this command," + " permission required is tab.list");
				}

			}
			return true;
		}
		// False for any other command makes Bukkit show that command's usage message.
		return false;
	}

}
