/*
 * Keeps one TaskManager whose backingObject holds a second TaskManager, which in turn holds a
 * plain Object. Creation happens once under the class lock; the volatile field lets later callers
 * read the finished instance without locking.
 */
package app.executor;

import app.task.BaseTask;

import java.util.concurrent.Executors;

public final class TaskManager extends BaseTask {
    public static volatile TaskManager instance;
    public Object backingObject;

    // Lazily created singleton, double-checked under the class lock
    public static TaskManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskManager.class) {
            if (instance == null) {
                TaskManager host = new TaskManager();
                TaskManager helper = new TaskManager();
                helper.backingObject = new Object();
                Executors.newFixedThreadPool(4, new NamedThreadFactory(0));
                host.backingObject = helper;
                instance = host;
            }
        }
        return instance;
    }
}
