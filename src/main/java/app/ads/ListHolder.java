/*
 * Holds three fixed int arrays of three, two and two values, with no behaviour.
 */
package app.ads;

public abstract class ListHolder {

    public static final int groupOne[] = {2130903475, 2130903476, 2130903477};

    public static final int groupTwo[] = {2130903350, 2130903549};

    public static final int groupThree[] = {2130903597, 2130903598};

}
