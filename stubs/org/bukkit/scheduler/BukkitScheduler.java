// Stand-in for the Bukkit server API: runs delayed tasks on the server's tick clock.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<Long> dueTicks = new ArrayList<>();
	private final List<Runnable> tasks = new ArrayList<>();
	private long tick;
	private int taskIds;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		// Plugin ignored; Bukkit cancels its tasks on disable.
		dueTicks.add(tick + delay);
		tasks.add(task);
		return ++taskIds;
	}

	// Advances the clock tick by tick until no delayed task is waiting.
	public void runPending() {
		while (!tasks.isEmpty()) {
			tick++;
			for (int i = 0; i < tasks.size(); i++) {
				if (dueTicks.get(i) <= tick) {
					dueTicks.remove(i);
					tasks.remove(i--).run();
				}
			}
		}
	}
}
