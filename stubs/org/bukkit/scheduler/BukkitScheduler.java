// Stand-in for Paper's API, not the real one.
package org.bukkit.scheduler;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks, which the stand-in advances itself. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Consumer<Throwable> errors;
    private long tick;

    public BukkitScheduler(Consumer<Throwable> errors) {
        this.errors = errors;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }

    // A period of 0 runs the task once.
    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        // Never in the current tick: a task added while tasks run waits for the next one.
        BukkitTask t = new BukkitTask(plugin, task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    // A disabled plug-in's tasks stop, as on a real server.
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel);
    }

    public void tick() {
        tick++;
        for (BukkitTask t : List.copyOf(tasks)) {
            // Checked just before running, so a cancel by an earlier task this tick counts.
            if (!t.isCancelled() && t.nextRun <= tick) {
                try {
                    t.runnable.run();
                } catch (RuntimeException e) {
                    errors.accept(e);
                }
                t.nextRun = t.period > 0 ? tick + t.period : Long.MAX_VALUE;
            }
        }
        tasks.removeIf(t -> t.isCancelled() || t.nextRun == Long.MAX_VALUE);
    }
}
