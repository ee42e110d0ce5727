/*
 * Logger that ignores every call and reports the fixed name "NOP". Its single INSTANCE is what
 * LogDelegate returns in async mode before a delegate is set.
 */
package VeldaLix;

import com.danikula.videocache.ProxyCacheException;

import java.util.Date;

public final class NoOpLogger extends NamedLoggerBase {
    public static final NoOpLogger INSTANCE = new NoOpLogger();
    private static final long serialVersionUID = -517220405410904473L;

    @Override
    public final void warn(String message) {
    }

    @Override
    public final void error(ProxyCacheException e) {
    }

    @Override
    public final void debug(String message) {
    }

    @Override
    public final void logAt(Date date, String message) {
    }

    @Override
    public final void errorWithCause(String message, Throwable e) {
    }

    @Override
    public final void info(String message) {
    }

    /**
     * Returns a constant instead of the inherited name field, so readResolve looks up the "NOP"
     * logger after deserialization.
     */
    @Override
    public final String getName() {
        return "NOP";
    }

    @Override
    public final void verbose(String message) {
    }

    @Override
    public final void trace(String message) {
    }
}
