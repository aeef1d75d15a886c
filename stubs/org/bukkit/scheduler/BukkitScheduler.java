// Stand-in for the Bukkit API (the real server can't be had here): tasks handed to the server's main
// thread, which runs them in order at its next heartbeat.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<Runnable>();
    private final AtomicInteger lastId = new AtomicInteger();

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        pending.add(task);
        return lastId.incrementAndGet();
    }

    /** Host side: the main thread runs the tasks queued so far; a task that throws is reported. */
    public void mainThreadHeartbeat() {
        for (Runnable task = pending.poll(); task != null; task = pending.poll()) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
