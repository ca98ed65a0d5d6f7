package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Drawing operations for a text label: plain, in a rounded box, with padding, or as a badge, each
 * taking an optional tooltip and metrics rectangle and returning a boolean; plus queries for
 * animated, selected and hovered state.
 */
public interface TextPainter {
    boolean drawLabel(Graphics g, String label, String tooltip, int x, int y, Rectangle metrics);

    boolean drawLabelInBox(Graphics g, String label, String tooltip, int x, int y, int width, Rectangle metrics, int arc, int spaceBetweenBoxAndText);

    boolean drawLabelWithPadding(Graphics g, String label, String tooltip, int x, int y, Rectangle metrics, int spaceBetweenBlockAndText);

    boolean drawBadge(Graphics g, String label, String tooltip, int x, int y, Rectangle metrics);

    boolean drawBadgeWithPadding(Graphics g, String label, String tooltip, int x, int y, Rectangle metrics, int spaceBetweenBlockAndText);

    boolean isAnimated();

    boolean isSelected();

    boolean isHovered();
}
