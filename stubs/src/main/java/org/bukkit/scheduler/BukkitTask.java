// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API: a scheduled task; period -1 runs once. */
public class BukkitTask {
    private final int id;
    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable runnable, long nextTick, long period) {
        this.id = id; this.owner = owner; this.runnable = runnable; this.nextTick = nextTick; this.period = period;
    }

    public int getTaskId() { return id; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
