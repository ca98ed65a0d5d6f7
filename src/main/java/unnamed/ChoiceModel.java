package unnamed;

import java.awt.Color;

/**
 * Reads the colour series of a style node: colours separated by '~', in CodeViewPanel.parseColor form
 * (an empty or unreadable part gives null).
 */
public class ChoiceModel {
    /** key of the colour series */
    static final String COLORS = "colors";

    public static Color[] colorsFor(ConfigNode node) {
        String spec = node.getString(COLORS);
        // With no series, the result is an empty array, never null.
        if (spec == null)
            return new Color[0];
        String[] parts = AppContext.split(spec, '~');
        // There is one slot per '~' part, and slots may hold null.
        Color[] colors = new Color[parts.length];
        for (int i = 0; i < colors.length; i++)
            colors[i] = CodeViewPanel.parseColor(parts[i]);
        return colors;
    }
}
