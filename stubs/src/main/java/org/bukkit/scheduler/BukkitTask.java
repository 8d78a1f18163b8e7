// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    public BukkitTask(Runnable task, long firstTick, long period) {
        this.task = task;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the task when its tick has come; false once it will never run again. */
    public boolean runAt(long tick) {
        if (!cancelled && tick >= nextTick) {
            if (period > 0) {
                nextTick += period;
            } else {
                cancelled = true;
            }
            task.run();
        }
        return !cancelled;
    }
}
