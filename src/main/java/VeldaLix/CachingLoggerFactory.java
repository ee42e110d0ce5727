/*
 * Returns one cached LogDelegate per name, created on the first request for that name. getLogger
 * is synchronized, so concurrent first requests for the same name share one instance, and every
 * delegate is given the same logQueue.
 */
package VeldaLix;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import logapi.Logger;
import logapi.LoggerFactory;

public final class CachingLoggerFactory implements LoggerFactory {
    /**
     * Copied into each delegate when it is created, so a later change affects only names not yet
     * requested.
     */
    public boolean asyncMode = false;
    public final HashMap loggers = new HashMap();
    public final LinkedBlockingQueue logQueue = new LinkedBlockingQueue();

    @Override
    public final synchronized Logger getLogger(String name) {
        LogDelegate logDelegate;
        logDelegate = (LogDelegate) this.loggers.get(name);
        if (logDelegate == null) {
            logDelegate = new LogDelegate(name, this.logQueue, this.asyncMode);
            this.loggers.put(name, logDelegate);
        }
        return logDelegate;
    }
}
