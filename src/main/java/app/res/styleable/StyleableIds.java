/*
 * Holds fixed int arrays of id values, one per public static field, with no methods or logic.
 * Every array lists its values in ascending order. A reader that picks values by position depends
 * on that order, so inserting or removing an entry shifts all later positions. Many values recur
 * across arrays; 2130903291 alone appears in eight of them, so a value does not identify a single
 * array. The final modifier fixes only each array reference, and the elements stay writable.
 */
package app.res.styleable;

/**
 * Styleable attribute id arrays.
 */
public abstract class StyleableIds {
    /**
     * Eight entries: three small values, then five large ones. Position 3 holds 2130903291, the
     * value shared with seven other arrays here.
     */
    public static final int[] styleableAttrs01 = new int[]
            {
                    16842964, 16843919, 16844096, 2130903291, 2130903313, 2130903478, 2130903479,
                    2130903619
            };

    /**
     * Two consecutive values: 2130903473 at position 0 and 2130903474 at position 1. Swapping them
     * would break the ascending order.
     */
    public static final int[] styleableAttrs02 = new int[]
            {
                    2130903473, 2130903474
            };

    public static final int[] styleableAttrs03 = new int[]
            {
                    2130903095, 2130903105, 2130903107, 2130903521, 2130903534
            };

    /**
     * Shares its first two values, 2130903103 and 2130903291, with styleableAttrs05, then holds
     * the consecutive run from 2130903323 to 2130903327.
     */
    public static final int[] styleableAttrs04 = new int[]
            {
                    2130903103, 2130903291, 2130903323, 2130903324, 2130903325, 2130903326, 2130903327,
                    2130903362
            };

    /**
     * Twelve entries. It ends with 2130903524, which styleableAttrs28 also ends with.
     */
    public static final int[] styleableAttrs05 = new int[]
            {
                    2130903103, 2130903291, 2130903385, 2130903388, 2130903390, 2130903391, 2130903394,
                    2130903406, 2130903407, 2130903408, 2130903410, 2130903524
            };

    /**
     * Eleven entries, ending with the pair 2130903581 and 2130903584; styleableAttrs25 holds that
     * same pair on its own.
     */
    public static final int[] styleableAttrs06 = new int[]
            {
                    16843840, 2130903103, 2130903113, 2130903114, 2130903115, 2130903116, 2130903118,
                    2130903119, 2130903120, 2130903581, 2130903584
            };

    public static final int[] styleableAttrs07 = new int[]
            {
                    16843071, 16843072, 2130903150, 2130903151, 2130903152, 2130903154, 2130903155,
                    2130903156, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236
            };

    /**
     * Forty entries, the second-longest array here. Its values 2130903581, 2130903584 and
     * 2130903588 also appear, in that order, in styleableAttrs14.
     */
    public static final int[] styleableAttrs08 = new int[]
            {
                    16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903162,
                    2130903163, 2130903165, 2130903167, 2130903168, 2130903169, 2130903171, 2130903172,
                    2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903182, 2130903183,
                    2130903184, 2130903186, 2130903187, 2130903188, 2130903189, 2130903190, 2130903191,
                    2130903192, 2130903193, 2130903303, 2130903360, 2130903371, 2130903375, 2130903571,
                    2130903581, 2130903584, 2130903588, 2130903686, 2130903689
            };

    /**
     * Its last value, 2130903594, is also the last value of styleableAttrs19.
     */
    public static final int[] styleableAttrs09 = new int[]
            {
                    2130903161, 2130903178, 2130903179, 2130903180, 2130903593, 2130903594
            };

    /**
     * Sixteen entries, including the consecutive run from 2130903314 to 2130903320.
     */
    public static final int[] styleableAttrs10 = new int[]
            {
                    2130903197, 2130903198, 2130903237, 2130903314, 2130903315, 2130903316, 2130903317,
                    2130903318, 2130903319, 2130903320, 2130903572, 2130903574, 2130903620, 2130903701,
                    2130903702, 2130903712
            };

    public static final int[] styleableAttrs11 = new int[]
            {
                    2130903418, 2130903419
            };

    public static final int[] styleableAttrs12 = new int[]
            {
                    2130903291, 2130903321, 2130903360, 2130903588, 2130903591
            };

    public static final int[] styleableAttrs13 = new int[]
            {
                    2130903111, 2130903112
            };

    public static final int[] styleableAttrs14 = new int[]
            {
                    2130903103, 2130903104, 2130903121, 2130903291, 2130903303, 2130903328, 2130903329,
                    2130903360, 2130903369, 2130903522, 2130903559, 2130903571, 2130903581, 2130903584,
                    2130903588, 2130903723
            };

    /**
     * Holds only the first value of styleableAttrs13, so position 0 matches in both arrays.
     */
    public static final int[] styleableAttrs15 = new int[]
            {
                    2130903111
            };

    public static final int[] styleableAttrs16 = new int[]
            {
                    2130903402, 2130903481
            };

    public static final int[] styleableAttrs17 = new int[]
            {
                    16843017, 16843264, 2130903348
            };

    /**
     * Twenty entries. It opens with the run 16843191 to 16843194, which styleableAttrs21 also
     * opens with.
     */
    public static final int[] styleableAttrs18 = new int[]
            {
                    16843191, 16843192, 16843193, 16843194, 16843237, 2130903103, 2130903104,
                    2130903245, 2130903291, 2130903370, 2130903372, 2130903373, 2130903374, 2130903376,
                    2130903377, 2130903571, 2130903581, 2130903584, 2130903621, 2130903622
            };

    public static final int[] styleableAttrs19 = new int[]
            {
                    2130903160, 2130903594
            };

    public static final int[] styleableAttrs20 = new int[]
            {
                    16843277, 2130903260, 2130903261, 2130903262, 2130903263, 2130903565, 2130903737,
                    2130903738, 2130903739
            };

    public static final int[] styleableAttrs21 = new int[]
            {
                    16843191, 16843192, 16843193, 16843194, 2130903386, 2130903395, 2130903396,
                    2130903403, 2130903404, 2130903408
            };

    public static final int[] styleableAttrs22 = new int[]
            {
                    16843237, 2130903153, 2130903162, 2130903164, 2130903571, 2130903581, 2130903584,
                    2130903615, 2130903621, 2130903622
            };

    public static final int[] styleableAttrs23 = new int[]
            {
                    2130903148, 2130903724
            };

    /**
     * Same single value as styleableAttrs33, and the last value of styleableAttrs23. Each field
     * still has its own array object, so == between them is false and a write to one is not seen
     * through the other.
     */
    public static final int[] styleableAttrs24 = new int[]
            {
                    2130903724
            };

    public static final int[] styleableAttrs25 = new int[]
            {
                    2130903581, 2130903584
            };

    public static final int[] styleableAttrs26 = new int[]
            {
                    16844159, 2130903480
            };

    /**
     * Holds styleableAttrs26 with 16842804 placed in front, so each value from styleableAttrs26
     * sits one position later here.
     */
    public static final int[] styleableAttrs27 = new int[]
            {
                    16842804, 16844159, 2130903480
            };

    /**
     * Twenty-one entries. The run from 2130903385 to 2130903408 has gaps: 2130903387 is present,
     * but 2130903386 and 2130903388 are absent.
     */
    public static final int[] styleableAttrs28 = new int[]
            {
                    16842964, 16842973, 16843039, 2130903291, 2130903354, 2130903385, 2130903387,
                    2130903389, 2130903390, 2130903391, 2130903392, 2130903395, 2130903396, 2130903397,
                    2130903398, 2130903399, 2130903400, 2130903401, 2130903405, 2130903408, 2130903524
            };

    public static final int[] styleableAttrs29 = new int[]
            {
                    2130903382
            };

    public static final int[] styleableAttrs30 = new int[]
            {
                    2130903117
            };

    /**
     * Ten entries from 2130903240 to 2130903250, leaving out 2130903245; that value appears in
     * styleableAttrs18.
     */
    public static final int[] styleableAttrs31 = new int[]
            {
                    2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903246, 2130903247,
                    2130903248, 2130903249, 2130903250
            };

    public static final int[] styleableAttrs32 = new int[]
            {
                    16843039, 2130903073, 2130903083, 2130903100, 2130903291, 2130903519
            };

    public static final int[] styleableAttrs33 = new int[]
            {
                    2130903724
            };

    /**
     * The only array here whose values are all below 17000000.
     */
    public static final int[] styleableAttrs34 = new int[]
            {
                    16842754, 16842994, 16843087
            };

    /**
     * Twenty-five entries: a consecutive run from 2130903634 to 2130903655, then 2130903657 to
     * 2130903659, skipping 2130903656.
     */
    public static final int[] styleableAttrs35 = new int[]
            {
                    2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640,
                    2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647,
                    2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654,
                    2130903655, 2130903657, 2130903658, 2130903659
            };

    /**
     * Sixteen entries: twelve values below 17000000, followed by four larger ones.
     */
    public static final int[] styleableAttrs36 = new int[]
            {
                    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
                    16843106, 16843107, 16843108, 16843692, 16844165, 2130903338, 2130903346,
                    2130903661, 2130903688
            };

    /**
     * Fifty entries, the longest array here. It is the only array containing 16843088 and the run
     * 2130903127 to 2130903136.
     */
    public static final int[] styleableAttrs37 = new int[]
            {
                    16842906, 16843088, 2130903127, 2130903128, 2130903129, 2130903130, 2130903131,
                    2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903251, 2130903252,
                    2130903253, 2130903254, 2130903255, 2130903256, 2130903295, 2130903296, 2130903297,
                    2130903298, 2130903299, 2130903300, 2130903305, 2130903306, 2130903307, 2130903308,
                    2130903309, 2130903310, 2130903356, 2130903357, 2130903358, 2130903359, 2130903363,
                    2130903364, 2130903365, 2130903366, 2130903544, 2130903545, 2130903546, 2130903547,
                    2130903548, 2130903581, 2130903584, 2130903607, 2130903608, 2130903609, 2130903610,
                    2130903611
            };

    /**
     * Three entries. Its first value, 16842804, also opens styleableAttrs08 and styleableAttrs27.
     */
    public static final int[] styleableAttrs38 = new int[]
            {
                    16842804, 2130903301, 2130903302
            };
}
