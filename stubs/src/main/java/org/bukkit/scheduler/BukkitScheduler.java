// Stand-in for Bukkit's scheduler: runTask queues a task for the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Runnable> queue = new ArrayList<>();

    public void runTask(Plugin plugin, Runnable task) {
        queue.add(task);
    }

    /** Stand-in only: runs what was queued before this call; the server calls it each tick. */
    public void runDueTasks() {
        List<Runnable> due = List.copyOf(queue);
        queue.clear();
        due.forEach(Runnable::run);
    }
}
