/*
 * Runs the plugin end to end on the stub server: each test gets a fresh temporary plugins folder,
 * may write config.yml, starts the server and feeds it console lines such as join, op, perm, a
 * player's command or a tab completion. Player messages and completion lists reach System.out,
 * which run captures for the asserts, while stored names are read back from players.yml on disk.
 * start must run first, since run and stored use the server and data folder it sets.
 */
package me.pribetec.Tabname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the plugin through the stand-in server's console, as an owner and players would.
public class MainTest {
	/**
	 * Each must equal the UUID the OfflinePlayer stub derives from that name, since the tests look
	 * them up as players.yml keys when names are stored by UUID.
	 */
	static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";
	static final String BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Server server;
	File data;

	// Starts the server, with config.yml holding the given text when it is not null, and runs the lines.
	String start(String config, String... lines) throws Exception {
		// Has to match the name in plugin.yml, because the server builds the plugin's data folder
		// from that name.
		data = new File(folder.getRoot(), "TabName");
		// Written before the plugin is enabled so that it finds the file; with null the plugin is
		// left to create its own.
		if (config != null) {
			writeConfig(config);
		}
		// The constructor also makes this the server Bukkit.getServer returns, which JavaPlugin
		// reads while the plugin object is built, so it must precede enablePlugin.
		server = new Server(folder.getRoot());
		server.enablePlugin();
		return run(lines);
	}

	// Runs console lines and returns what they printed.
	String run(String... lines) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Player messages and tab-completion results go to System.out, so swapping it catches
		// them; stack traces of failing lines go to System.err and are not captured.
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		try {
			for (String line : lines) {
				server.console(line);
			}
		} finally {
			System.setOut(out);
		}
		return captured.toString(StandardCharsets.UTF_8);
	}

	void writeConfig(String text) throws Exception {
		data.mkdirs();
		Files.writeString(new File(data, "config.yml").toPath(), text);
	}

	/**
	 * Reads players.yml from disk on every call, so it sees only what the plugin has saved; null
	 * means no entry.
	 */
	String stored(String key) {
		return YamlConfiguration.loadConfiguration(new File(data, "players.yml")).getString("players. " + key);
	}

	@Test
	public void enableKeepsConfigWritesPlayersAndDisableSaysSo() throws Exception {
		// With the limit at 3, Long (4 letters) is refused, and completing an empty /tabrealname
		// argument lists the only name, Alice; stop disables the plugin last, so its message ends
		// the output.
		String config = "Use-UUID: true\nMax-Name-Length: 3\n";
		String out = start(config, "join Alice", "op Alice", "Alice /tabname Long", "tab Alice /tabrealname ", "stop");
		assertEquals(config, Files.readString(new File(data, "config.yml").toPath()));
		assertTrue(new File(data, "players.yml").exists());
		assertTrue(out, out.contains("Name too long! Only 3 Characters!"));
		assertTrue(out, out.contains("[Alice]\n"));
		assertTrue(out, out.endsWith("[TabName] has successfully been disabled.\n"));
	}

	@Test
	public void enableMigratesKeysBothWays() throws Exception {
		// The default config keys by UUID, so Al starts under Alice's UUID; each reload with
		// Use-UUID flipped must move it to the other kind of key, and Bob, who never set a name,
		// gets no entry either way.
		start(null, "join Alice", "op Alice", "Alice /tabname Al", "join Bob");
		writeConfig("Use-UUID: false\nMax-Name-Length: 16\n");
		run("reload");
		assertEquals("Al", stored("Alice"));
		assertNull(stored(ALICE));
		writeConfig("Use-UUID: true\nMax-Name-Length: 16\n");
		run("reload");
		assertEquals("Al", stored(ALICE));
		assertNull(stored("Alice"));
		assertNull(stored(BOB));
	}

	@Test
	public void loginRefreshAppliesNameKeysWithoutUuid() throws Exception {
		// join resets the list name to the plain name before the login event, so Alice shows her
		// name again only if the plugin reapplies it, with & turned into § and the underscore into
		// a space.
		start("Use-UUID: false\nMax-Name-Length: 16\n", "join Alice", "perm Alice tab.name", "Alice /tabname &aAl_x",
				"quit Alice", "join Alice", "join Bob");
		assertEquals("&aAl_x", stored("Alice"));
		assertTrue(run("list").contains("Alice: §aAl x\nBob: Bob\n"));
	}

	@Test
	public void tabnameSetsAndResetsOwnName() throws Exception {
		start(null, "join Alice", "perm Alice tab.name", "Alice /tabname &cRob");
		assertEquals("&cRob", stored(ALICE));
		assertTrue(run("list").contains("Alice: §cRob"));
		// Seventeen_letters has 17 characters, one over the limit of 16, and ReSeT shows reset is
		// matched regardless of case.
		String out = run("Alice /tabname Seventeen_letters", "Alice /tabname ReSeT", "list");
		assertTrue(out, out.contains("Name too long! Only 16 Characters!"));
		assertTrue(out, out.contains("[Alice] §bYou successfully reset your tabname!\nAlice: Alice\n"));
		assertNull(stored(ALICE));
	}

	@Test
	public void tabnameWithoutPermissionChangesNothing() throws Exception {
		String out = start(null, "join Bob", "Bob /tabname Bobby", "Bob /tabname Bobby Bob", "Bob /tabname reset Bob",
				"Bob /tabrealname Bob", "Bob /tablist", "list");
		// Each refusal names the permission that was missing; setting another player's name asks
		// for tab.others.
		for (String message : new String[] { "is tab.name", "need tab.others", "is tab.reset", "is tab.realname", "is tab.list" }) {
			assertTrue(message, out.contains(message));
		}
		assertTrue(out, out.contains("Bob: Bob\n"));
		assertEquals("players: {}\n", Files.readString(new File(data, "players.yml").toPath()));
	}

	@Test
	public void tabnameSetsOtherPlayersOnlineOfflineOrNotFound() throws Exception {
		// Carl has quit, so carl (lower case) reaches an offline player whose Karl shows once he
		// rejoins; Nobody never joined, so nothing is found.
		String out = start(null, "join Alice", "op Alice", "join Bob", "join Carl", "quit Carl",
				"Alice /tabname &cRob Bob", "Alice /tabname Karl carl", "Alice /tabname X Nobody",
				"Alice /tabname Seventeen_letters Bob");
		assertTrue(out, out.contains("[Bob] §bYour tabname was changed to §cRob§b by Alice!"));
		assertTrue(out, out.contains("[Alice] §bYou have changed Bob's tabname to §cRob§b Succesfully!"));
		assertTrue(out, out.contains("Note this player is offline"));
		assertTrue(out, out.contains("Couldn't set Tabname of Nobody"));
		assertTrue(out, out.contains("Name too long!"));
		assertEquals("&cRob", stored(BOB));
		assertTrue(run("join Carl", "list").contains("Bob: §cRob\nCarl: Karl\n"));
	}

	@Test
	public void tabnameResetsOtherPlayersOnlineOfflineOrNotFound() throws Exception {
		start(null, "join Alice", "op Alice", "join Bob", "Alice /tabname Al", "Alice /tabname Bobby Bob");
		// After Alice quits, Bob2 holds only tab.reset and resets her offline entry by the
		// lower-case name alice.
		String out = run("Alice /tabname reset Bob", "quit Alice", "join Bob2", "perm Bob2 tab.reset",
				"Bob2 /tabname reset alice", "Bob2 /tabname reset Nobody", "list");
		assertTrue(out, out.contains("[Bob] §bYour tabname was reset by Alice!"));
		assertTrue(out, out.contains("[Bob2] §bYou have reset alice's tabname Succesfully!"));
		assertTrue(out, out.contains("Couldn't reset Tabname of Nobody"));
		assertTrue(out, out.contains("Bob: Bob\n"));
		assertNull(stored(ALICE));
		assertNull(stored(BOB));
	}

	@Test
	public void tabrealnameFindsPartsOfListNames() throws Exception {
		// BIG matches Big Bob regardless of case, and o matches both Big Bob and Rob, so Big Bob =
		// Alice appears twice in a row.
		String out = start(null, "join Alice", "op Alice", "join Bob", "Alice /tabname &aBig_Bob", "Alice /tabname &cRob Bob",
				"Alice /tabrealname BIG", "Alice /tabrealname o", "Alice /tabrealname zed", "Alice /tabrealname");
		assertTrue(out, out.contains("[Alice] §aBig Bob§r = Alice\n[Alice] §aBig Bob§r = Alice\n[Alice] §cRob§r = Bob\n"));
		assertTrue(out, out.contains("This specified tabname was not found"));
		assertTrue(out, out.contains("Please Specify a name!"));
	}

	@Test
	public void tabCompletionSuggestsListNamesWithoutColourCodes() throws Exception {
		// Both bigb and &aBigB complete to the stored &aBigBob, so the typed text is compared with
		// colour codes set aside; an empty argument gives every list name.
		String out = start(null, "join Alice", "op Alice", "join Bob", "Alice /tabname &aBigBob",
				"tab Alice /tabrealname bigb", "tab Alice /tabrealname &aBigB", "tab Alice /tabrealname ");
		assertTrue(out, out.contains("[&aBigBob]\n[&aBigBob]\n[&aBigBob, Bob]\n"));
	}

	@Test
	public void tablistListsStoredNames() throws Exception {
		// Al shows with its colour code and a reset after it; /tablist with any argument is
		// refused.
		String out = start(null, "join Alice", "op Alice", "join Bob", "Alice /tabname &cAl", "Alice /tablist",
				"Alice /tablist x");
		assertTrue(out, out.contains("[Alice] §cAl§r = Alice\n[Alice] §4To many arguments!"));
	}
}
