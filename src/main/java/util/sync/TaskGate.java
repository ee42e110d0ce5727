package util.sync;

/**
 * Holds a single task. Setting a new task while {@link #running} is set runs it at once.
 */
public final class TaskGate {

    /**When set, a newly assigned task is run immediately.*/
    public boolean running;

    /**The current task.*/
    public Task task;

    /**While set, {@link #execute(Task) execute} waits before assigning a task.*/
    public boolean waiting;

    /**
     * Assign the specified task. If it is already the current task, nothing happens.
     *
     * @param task the task to assign
     */
    public final void execute(Task task) {
        synchronized (this) {
            // Waits while waiting is set; an interrupt does not end the wait.
            while (waiting) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }

            // Assigning the current task again does nothing. A new task is stored but runs only if
            // running is set.
            if (this.task != task) {
                this.task = task;
                if (!running) {
                    return;
                }
            } else {
                return;
            }
        }

        // The task runs outside the lock, so it cannot block other callers of execute.
        task.run();
    }

}
