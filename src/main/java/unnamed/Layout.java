package unnamed;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The busy spinner that a panel paints over its board while it is switched on.
 */
public class Layout {
    private final int period;
    private final boolean dimmed;
    private final long start = System.currentTimeMillis();

    /** period: milliseconds per spoke step; dimmed: the board is shaded under the spinner. */
    public Layout(int period, boolean dimmed) {
        this.period = period;
        this.dimmed = dimmed;
    }

    public void paint(Graphics g, int width, int height) {
        if (dimmed) {
            g.setColor(new Color(0, 0, 0, 64));
            g.fillRect(0, 0, width, height);
        }
        int cx = width / 2;
        int cy = height / 2;
        // Advances one spoke every period ms and wraps after 12, so period must be above 0.
        int lit = (int) ((System.currentTimeMillis() - start) / period % 12);
        for (int i = 0; i < 12; i++) {
            // The lit spoke is darkest; the ones behind it fade out.
            int shade = 80 + ((i - lit + 12) % 12) * 14;
            // Shades run from 80 for the lit spoke up to 80 + 11 * 14 = 234.
            g.setColor(new Color(shade, shade, shade));
            double a = Math.PI * 2 * i / 12;
            // Each spoke runs from radius 6 to radius 12 around the centre.
            int x1 = cx + (int) (Math.cos(a) * 6), y1 = cy + (int) (Math.sin(a) * 6);
            int x2 = cx + (int) (Math.cos(a) * 12), y2 = cy + (int) (Math.sin(a) * 12);
            g.drawLine(x1, y1, x2, y2);
        }
    }
}
