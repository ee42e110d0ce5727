package util.sync;

/**
 * A runnable task.
 */
public interface Task {

    /**
     * Run the task.
     */
    void run();

}
