package unnamed;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Reads the colour series of a style node: colours separated by '~', in CodeViewPanel.parseColor form.
 */
public class ChoiceModel {
    /** key of the colour series */
    static final String COLORS = "colors";

    public static Color[] colorsFor(ConfigNode node) {
        String spec = node.getString(COLORS);
        if (spec == null)
            return new Color[0];
        StringTokenizer tokens = new StringTokenizer(spec, "~");
        Color[] colors = new Color[tokens.countTokens()];
        for (int i = 0; i < colors.length; i++)
            colors[i] = CodeViewPanel.parseColor(tokens.nextToken());
        return colors;
    }
}
