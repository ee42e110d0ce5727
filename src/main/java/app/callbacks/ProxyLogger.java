/*
 * Writes proxy-cache log messages to Android's Log, using the inherited name as the tag. The level
 * methods go through logIfEnabled, which checks Log.isLoggable before calling printLog. The two
 * fixed-text warnings go through logFormatted, which fills each {} from its arguments and prints
 * at WARN. printLog adds the throwable's stack trace to the message before writing it.
 */
package app.callbacks;

import android.util.Log;

import com.danikula.videocache.ProxyCacheException;

import formatting.BaseTask;
import VeldaLix.MultiTypeHolder;

import java.util.Date;
import java.util.HashMap;

public final class ProxyLogger extends VeldaLix.NamedLoggerBase {

    private static final long serialVersionUID = -1227274521521287937L;

    @Override
    public final void error(String message) {
        logIfEnabled(Log.ERROR, message, null);
    }

    @Override
    public final void error(String message, Throwable e) {
        logIfEnabled(Log.ERROR, message, e);
    }

    @Override
    public final void warn(String message) {
        logIfEnabled(Log.WARN, message, null);
    }

    @Override
    public final void lastModifiedNotSet(Date lastModifiedDate, String cacheFileName) {
        logFormatted("Last modified date {} is not set for file {}", lastModifiedDate, cacheFileName);
    }

    @Override
    public final void warnSocketClose(String error) {
        logFormatted("Failed to close socket on proxy side: {}. It seems client have already closed connection.", error);
    }

    @Override
    public final void registerListenerError(ProxyCacheException e) {
        logIfEnabled(Log.WARN, "Error registering cache listener", e);
    }

    @Override
    public final void debug(String message) {
        logIfEnabled(Log.DEBUG, message, null);
    }

    @Override
    public final void info(String message) {
        logIfEnabled(Log.INFO, message, null);
    }

    /**
     * A trailing Throwable argument is taken as the exception, not as a value: ("a {} b {}", x,
     * ex) becomes "a " plus x's text via appendSafely plus " b {}", followed by ex's stack trace.
     */
    public final void logFormatted(String typePattern, Object... args) {
        // Returns before any formatting when the tag is not loggable at WARN, the only level this
        // method prints at.
        if (!Log.isLoggable(name, Log.WARN)) {
            return;
        }
        Throwable throwable = null;
        if (args.length != 0) {
            Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                throwable = (Throwable) last;
            }
        }
        if (throwable != null) {
            if (args.length == 0) {
                throw new IllegalStateException("non-sensical empty or null argument array");
            }
            // Drops the Throwable from the arguments so that no placeholder takes it.
            Object[] newArgs = new Object[args.length - 1];
            System.arraycopy(args, 0, newArgs, 0, args.length - 1);
            args = newArgs;
        }

        StringBuilder sBuilder = new StringBuilder(typePattern.length() + 50);
        int argIndex = 0;
        int start = 0;
        MultiTypeHolder holder;
        while (true) {
            // Once every argument is used, the rest of the pattern is copied as it is, including
            // any remaining {}.
            if (argIndex >= args.length) {
                sBuilder.append(typePattern, start, typePattern.length());
                holder = new MultiTypeHolder(sBuilder.toString(), args, throwable, 0);
                break;
            }
            int index = typePattern.indexOf("{}", start);
            // With no placeholder left, the pattern is used unchanged if nothing was substituted
            // yet; otherwise the untouched tail is appended.
            if (index == -1) {
                if (start == 0) {
                    holder = new MultiTypeHolder(typePattern, args, throwable, 0);
                } else {
                    sBuilder.append(typePattern, start, typePattern.length());
                    holder = new MultiTypeHolder(sBuilder.toString(), args, throwable, 0);
                }
                break;
            }
            // A {} with no backslash in front of it takes the next argument.
            if (index == 0 || typePattern.charAt(index - 1) != '\\') {
                sBuilder.append(typePattern, start, index);
                BaseTask.appendSafely(sBuilder, args[argIndex], new HashMap<>());
                index += 2;
            } else if (index >= 2 && typePattern.charAt(index - 2) == '\\') {
                // escaped backslash: the placeholder is still substituted
                sBuilder.append(typePattern, start, index - 1);
                BaseTask.appendSafely(sBuilder, args[argIndex], new HashMap<>());
                index += 2;
            } else {
                // escaped placeholder: emitted literally, no argument consumed
                argIndex--;
                // Copies text up to the backslash and writes a lone '{'. Moving index on by one
                // makes '}' the start of the next copied text, so "x \{} y" prints as "x {} y".
                sBuilder.append(typePattern, start, index - 1);
                sBuilder.append('{');
                index++;
            }
            start = index;
            // Cancels the decrement made in the escaped case, so argIndex only advances when an
            // argument was written.
            argIndex++;
        }
        printLog(Log.WARN, (String) holder.primary, (Throwable) holder.secondary);
    }

    public final void printLog(int level, String message, Throwable throwable) {
        String tag = name;
        if (throwable != null) {
            // The stack trace goes on a new line after the message, so a single println carries
            // both.
            message = message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(level, tag, message);
    }

    /**
     * Shared level check for error, warn, debug, info and registerListenerError; nothing is
     * printed when the tag is not loggable at that level.
     */
    public final void logIfEnabled(int level, String message, Throwable e) {
        if (Log.isLoggable(name, level)) {
            printLog(level, message, e);
        }
    }
}
