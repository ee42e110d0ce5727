/*
 * Stands in for a named logger: each logging method forwards to whatever getDelegate returns at
 * call time, so installing a delegate later redirects every call without replacing this object.
 * Equality and hashing use only the tag, so delegates with equal names act as the same map key.
 * checkLogMethod uses reflection to test whether the current delegate's class has a public
 * log(LogEvent) method.
 */
package VeldaLix;

import com.danikula.videocache.ProxyCacheException;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import logapi.Logger;
import logevent.LogEvent;
import logevent.LogRouter;

public final class LogDelegate implements Logger {
    public final boolean async;
    public final LinkedBlockingQueue queue;
    public final String tag;
    /**
     * Volatile so a delegate installed on one thread is seen by logging calls on other threads.
     */
    public volatile Logger delegate;
    public LogRouter fallback;
    public Method logMethod;
    /**
     * Cached result of checkLogMethod; null means the method has not been looked up yet.
     */
    public Boolean logAvailable;

    public LogDelegate(String tag, LinkedBlockingQueue queue, boolean async) {
        this.tag = tag;
        this.queue = queue;
        this.async = async;
    }

    @Override
    public final void warn(String message) {
        getDelegate().warn(message);
    }

    /**
     * Needs delegate to be non-null. The answer is computed on the first call and returned
     * unchanged afterwards, and logMethod holds the method when it was found.
     */
    public final boolean checkLogMethod() {
        Boolean bool = this.logAvailable;
        if (bool != null) {
            return bool.booleanValue();
        }
        try {
            this.logMethod = this.delegate.getClass().getMethod("log", LogEvent.class);
            this.logAvailable = true;
        } catch (NoSuchMethodException e) {
            this.logAvailable = false;
        }
        return this.logAvailable.booleanValue();
    }

    @Override
    public final void error(ProxyCacheException e) {
        getDelegate().error(e);
    }

    @Override
    public final void debug(String message) {
        getDelegate().debug(message);
    }

    @Override
    public final void logAt(Date date, String message) {
        getDelegate().logAt(date, message);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LogDelegate.class != obj.getClass()) {
            return false;
        }
        return this.tag.equals(((LogDelegate) obj).tag);
    }

    @Override
    public final int hashCode() {
        return this.tag.hashCode();
    }

    @Override
    public final void errorWithCause(String message, Throwable e) {
        getDelegate().errorWithCause(message, e);
    }

    @Override
    public final void info(String message) {
        getDelegate().info(message);
    }

    // Until a delegate is set, calls go to a router that records into the shared queue.
    public final Logger getDelegate() {
        // Read once into a local so the null check and the return use the same value.
        Logger logger = this.delegate;
        if (logger != null) {
            return logger;
        }
        // In async mode nothing is recorded before a delegate exists; calls go to the shared no-op
        // logger and are dropped.
        if (this.async) {
            return NoOpLogger.INSTANCE;
        }
        if (this.fallback == null) {
            LogRouter logRouter = new LogRouter();
            logRouter.logger = this;
            logRouter.eventQueue = this.queue;
            this.fallback = logRouter;
        }
        return this.fallback;
    }

    @Override
    public final void verbose(String message) {
        getDelegate().verbose(message);
    }

    @Override
    public final void trace(String message) {
        getDelegate().trace(message);
    }
}
