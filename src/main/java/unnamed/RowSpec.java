package unnamed;

import java.util.Hashtable;

/**
 * The width rule of a markup column (rowEndMarker): the width is kept between minimum and maximum
 * and, with a step above 0, on a grid of that step counted from the minimum.
 */
public class RowSpec {
    /** option keys: step, minimum, maximum */
    static final String STEP = "step";
    static final String MINIMUM = "minimum";
    static final String MAXIMUM = "maximum";

    public int step;
    public int minimum;
    public int maximum;

    public RowSpec(Hashtable options) {
        // Without a step option the step is 0, which means no grid.
        step = intOf(options.get(STEP), 0);
        minimum = intOf(options.get(MINIMUM), 0);
        // Without a maximum the width has no upper bound.
        maximum = intOf(options.get(MAXIMUM), Integer.MAX_VALUE);
    }

    /** A table value is a number or its text. */
    static int intOf(Object value, int otherwise) {
        // A Number is truncated toward zero, e.g. 2.7 gives 2.
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            // Null, text that is not a number and any other type all fall back to the default; a
            // failed cast is caught too.
            return Integer.parseInt(((String) value).trim());
        } catch (Exception e) {
            return otherwise;
        }
    }
}
