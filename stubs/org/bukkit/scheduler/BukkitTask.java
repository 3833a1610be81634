// Stand-in for Paper's API, not the real one.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit's BukkitTask is an interface; this class offers only cancel and isCancelled.
 */
public class BukkitTask {
    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextRun, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
