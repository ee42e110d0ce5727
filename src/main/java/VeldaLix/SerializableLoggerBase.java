/*
 * Base for serializable loggers: readResolve replaces each deserialized instance with the logger
 * that Loggers returns for its getName value.
 */
package VeldaLix;

import java.io.Serializable;

import logapi.Logger;
import logapi.Loggers;

public abstract class SerializableLoggerBase implements Logger, Serializable {
    private static final long serialVersionUID = 7535258609338176893L;
    public String name;

    public Object readResolve() {
        return Loggers.getLogger(getName());
    }

    public String getName() {
        return this.name;
    }
}
