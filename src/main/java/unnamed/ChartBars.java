package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A column chart that the markup sets in the text: one bar per value, each placed in the text as
 * an entry of its own (barMarker). The values are the numbers under the keys 0, 1, 2, ... in that
 * order; the tallest bar is three lines of the font high. With showValues each bar carries its
 * number above it.
 */
public class ChartBars {
    private final Font font;
    private final FontMetrics metrics;
    private final Color color;
    private final boolean showValues;
    private ChartBar[] bars = new ChartBar[0];

    public ChartBars(AppContext context, CodeViewPanel.Board board, Font font, Color color, boolean showValues) {
        this.font = font;
        this.metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        // A null colour paints black.
        this.color = color == null ? Color.black : color;
        this.showValues = showValues;
    }

    public void setValues(Hashtable values) {
        Vector numbers = new Vector();
        int max = 0;
        // Keys are read from 0 up to the first missing one, so a gap hides all later values.
        for (int i = 0; values.get(String.valueOf(i)) != null; i++) {
            // Negative values count as 0.
            int value = Math.max(0, RowSpec.intOf(values.get(String.valueOf(i)), 0));
            numbers.addElement(new Integer(value));
            max = Math.max(max, value);
        }
        bars = new ChartBar[numbers.size()];
        for (int i = 0; i < bars.length; i++) {
            int value = ((Integer) numbers.elementAt(i)).intValue();
            // For example, with a font height of 15, a max of 40 and a value of 10, the bar is 10
            // * 45 / 40 = 11. A max of 0 makes every bar flat.
            bars[i] = new ChartBar(value, max == 0 ? 0 : value * metrics.getHeight() * 3 / max);
        }
    }

    public ChartBar[] getBars() {
        return bars;
    }

    /** One bar of the chart. */
    public class ChartBar {
        private final int value;
        private final int barHeight;

        ChartBar(int value, int barHeight) {
            this.value = value;
            this.barHeight = barHeight;
        }

        public int getBarWidth() {
            // The bar is at least as wide as the font size, wider to fit its number. The +2 gives
            // the one-pixel gap on each side used by paint.
            return Math.max(font.getSize(), showValues ? metrics.stringWidth(String.valueOf(value)) : 0) + 2;
        }

        public int getBarHeight() {
            // Every bar has the same box height: three lines, plus one for the number.
            return metrics.getHeight() * 3 + (showValues ? metrics.getHeight() : 0);
        }

        /** Paints the bar in its box whose top-left corner is x, y; the bar stands on the box's bottom. */
        public void paint(Graphics g, int x, int y) {
            int bottom = y + getBarHeight();
            g.setColor(color);
            g.fillRect(x + 1, bottom - barHeight, getBarWidth() - 2, barHeight);
            if (showValues) {
                g.setFont(font);
                // The baseline sits one descent above the bar top, so the text ends on the bar.
                g.drawString(String.valueOf(value), x + 1, bottom - barHeight - metrics.getDescent());
            }
        }
    }
}
