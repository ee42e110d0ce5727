package app.res.ids;

/**
 * Styleable attribute id array.
 */
public abstract class ResourceIds {
    /**
     * This single value also appears in several StyleableIds arrays, for example at index 3 of
     * styleableAttrs01.
     */
    public final static int[] resourceIds = new int[]
            {
                    2130903291
            };
}
