// Stand-in for the CraftBukkit 1.7 server (CraftBukkit 1.7 server stand-in): the tick-driven BukkitScheduler; the server's main loop calls mainThreadHeartbeat() once per tick.
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final class Task implements BukkitTask, Runnable {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner; this.runnable = runnable; this.sync = sync; this.period = period;
            this.nextRun = currentTick + Math.max(delay, 1);
        }

        public int getTaskId() { return id; }
        public Plugin getOwner() { return owner; }
        public boolean isSync() { return sync; }
        public void cancel() { cancelled = true; cancelTask(id); }

        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                // The error is printed to standard error here, whereas CraftBukkit logs this
                // warning, with the throwable, through the owning plugin's logger.
                System.err.println("Task #" + id + " for " + (owner == null ? null : owner.getName()) + " generated an exception");
                t.printStackTrace();
            }
        }
    }

    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<Task>(); // in scheduling order; guarded by itself
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger n = new AtomicInteger();
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Craft Scheduler Thread - " + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    private List<Task> due = new ArrayList<Task>(); // tasks picked by the running heartbeat; guarded by tasks
    private volatile long currentTick;

    public long getCurrentTick() { return currentTick; }

    public void mainThreadHeartbeat() {
        List<Task> due = new ArrayList<Task>();
        synchronized (tasks) {
            this.due = due;
            currentTick++;
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.nextRun > currentTick) continue;
                due.add(task);
                if (task.period > 0) task.nextRun = currentTick + task.period;
                else it.remove();
            }
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.sync) task.run();
            else pool.execute(task);
        }
    }

    /**
     * Nothing is checked here, whereas CraftBukkit rejects a null plugin or task and throws
     * IllegalPluginAccessException when the plugin is not enabled.
     */
    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        synchronized (tasks) {
            Task task = new Task(plugin, runnable, sync, delay, period);
            tasks.add(task);
            return task;
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 1, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, 0); }
    /**
     * A negative period makes the task repeat every tick here, whereas CraftBukkit only raises a
     * period of zero to one and treats a negative period as running once.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(period, 1));
    }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 1, 0); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(period, 1));
    }

    public void cancelTask(int taskId) {
        synchronized (tasks) {
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.id == taskId) { task.cancelled = true; it.remove(); }
            }
            for (Task task : due) if (task.id == taskId) task.cancelled = true;
        }
    }

    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.owner == plugin) { task.cancelled = true; it.remove(); }
            }
            for (Task task : due) if (task.owner == plugin) task.cancelled = true;
        }
    }

    public void shutdown() {
        synchronized (tasks) {
            for (Task task : tasks) task.cancelled = true;
            for (Task task : due) task.cancelled = true;
            tasks.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
