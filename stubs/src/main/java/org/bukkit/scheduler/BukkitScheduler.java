// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the Paper API: sync tasks run on the server thread in tick(), 20 ticks a second; delay and
 * period are in ticks. Async tasks run on other threads; a tick first lets those already started finish.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async task");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period <= 0 ? -1 : period);
        tasks.add(t);
        return t;
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick, -1);
        running.add(async.submit(() -> runLogged(t)));
        return t;
    }

    /** One server tick: every due sync task runs; a task that throws is logged and the server goes on. */
    public void tick() {
        List<Future<?>> started;
        synchronized (this) { started = new ArrayList<>(running); running.clear(); }
        for (Future<?> f : started) {
            try { f.get(2, TimeUnit.SECONDS); } catch (Exception ignored) { }
        }
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            for (BukkitTask t : tasks) if (t.nextTick <= currentTick) due.add(t);
        }
        for (BukkitTask t : due) {
            if (t.isCancelled()) continue;
            runLogged(t);
            synchronized (this) {
                if (t.period > 0) t.nextTick = currentTick + t.period; else t.cancel();
            }
        }
    }

    private void runLogged(BukkitTask t) {
        try {
            t.runnable.run();
        } catch (Throwable e) {
            t.owner.getLogger().log(Level.WARNING, "Task #" + t.getTaskId() + " for " + t.owner.getName() + " generated an exception", e);
        }
    }

    /** Stops every task, at server stop. */
    public synchronized void shutdown() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
        async.shutdown();
    }
}
