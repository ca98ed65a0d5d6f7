package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Colour and outlined-text helpers.
 */
public class ColorUtil {

	/**
	 * The sum of the red, green and blue parts, 0 (black) to 765 (white).
	 */
	public static int brightness(Color color) {
		return color.getRed() + color.getGreen() + color.getBlue();
	}

	/**
	 * Draws a text in the given size and style with an outline of the given radius around it.
	 * Alignment 0 puts x at the text's left, 1 at its centre, 2 at its right; y is the baseline.
	 */
	public static void drawText(Graphics2D g, int alignment, String text, int x, int y, int outline, int size, boolean bold,
			boolean italic, Color color, Color outlineColor) {
		Font font = g.getFont();
		Color oldColor = g.getColor();
		// The flags are ORed into the current style, so false keeps the font's own bold or italic.
		int style = font.getStyle() | (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		g.setFont(font.deriveFont(style, (float) size));
		FontMetrics metrics = g.getFontMetrics();
		// Alignment 0, 1 or 2 shifts x left by none, half or all of the width. For example, width
		// 60 with alignment 1 gives x - 30.
		x -= metrics.stringWidth(text) * alignment / 2;
		// A null outline colour draws the text without an outline.
		if (outlineColor != null) {
			g.setColor(outlineColor);
			CodeViewPanel.drawOutlinedString(g, text, x, y, outline);
		}
		g.setColor(color);
		g.drawString(text, x, y);
		// The colour and font are put back, leaving the caller's graphics as they were.
		g.setColor(oldColor);
		g.setFont(font);
	}
}
