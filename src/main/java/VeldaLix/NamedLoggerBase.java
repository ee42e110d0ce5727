package VeldaLix;

public abstract class NamedLoggerBase extends SerializableLoggerBase {
    private static final long serialVersionUID = 9044267456635152283L;

    @Override
    public final String toString() {
        // Class name plus logger name, e.g. "VeldaLix.NoOpLogger(NOP)".
        return getClass().getName() + "(" + getName() + ")";
    }
}
