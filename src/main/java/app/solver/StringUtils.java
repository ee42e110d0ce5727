package app.solver;

/**
 * Switch table of the common dialog: maps the ordinal of the button set a dialog asks for to the
 * case that shows those buttons (0 OK only, 1 cancel only, 2 close only, 3 OK + cancel,
 * 4 OK + close); the table is the identity.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static int ordinal(int buttons) {
        return buttons;
    }
}
