package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Text in a font and colour, with an optional outline; its size fits the text unless given. The
 * alignment flags place each line in the label's width: 0x1 centres it, 0x2 puts it on the right.
 */
public class TextLabel extends Drawable {
	private String text;
	private final Font font;
	private final int alignFlags;
	private final Color textColor;
	private final Color outlineColor;

	public TextLabel(int layer, String text, short fontSize, int alignFlags, Color textColor) {
		this(null, layer, text, null, fontSize, alignFlags, textColor, null, 0, 0);
	}

	public TextLabel(int layer, String text, int fontSize, int alignFlags) {
		this(null, layer, text, null, fontSize, alignFlags, Color.black, null, 0, 0);
	}

	/**
	 * The text shows in the default font at the size (the font is not used); a width or height of 0
	 * fits the text.
	 */
	public TextLabel(String name, int layer, String text, Font font, int fontSize, int alignFlags, Color textColor,
			Color outlineColor, int width, int height) {
		super(layer, name);
		this.text = text;
		// Only fontSize picks the font; the font argument is not read.
		this.font = CodeViewPanel.defaultFont(false, false, fontSize);
		this.alignFlags = alignFlags;
		this.textColor = textColor;
		this.outlineColor = outlineColor;
		// Stored in Drawable's fields; getWidth and getHeight treat 0, or anything below, as
		// fitting the text.
		this.width = width;
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private final String[] lines() {
		// The -1 limit keeps trailing empty lines, so "a\n" is two lines tall.
		return text.split("\n", -1);
	}

	public int getWidth() {
		if (width > 0)
			return width;
		FontMetrics fm = CodeViewPanel.getCachedFontMetrics(font);
		String[] lines = lines();
		int widest = 0;
		for (int i = 0; i < lines.length; i++)
			widest = Math.max(widest, fm.stringWidth(lines[i]));
		// room for the outline on both sides
		return widest + ((outlineColor != null) ? 2 : 0);
	}

	public int getHeight() {
		if (height > 0)
			return height;
		// Every line counts, even empty ones: "a\n\nb" is three lines.
		return lines().length * CodeViewPanel.getCachedFontMetrics(font).getHeight();
	}

	protected void paintItem(PaintContext ctx) {
		Graphics2D g = ctx.getGraphics();
		g.setFont(font);
		FontMetrics fm = CodeViewPanel.getCachedFontMetrics(font);
		String[] lines = lines();
		int w = getWidth();
		for (int i = 0; i < lines.length; i++) {
			// Negative when a line is wider than a given width, so aligned text then starts left
			// of 0.
			int room = w - fm.stringWidth(lines[i]);
			int x = ((alignFlags & 0x2) != 0) ? room : ((alignFlags & 0x1) != 0) ? room / 2 : 0;
			int y = fm.getAscent() + i * fm.getHeight();
			// Moves the text one pixel in to make room for the outline, which matches the 2 pixels
			// added to the width.
			if (outlineColor != null)
				x++;
			ColorUtil.drawText(g, 0, lines[i], x, y, 1, font.getSize(), false, false, textColor, outlineColor);
		}
	}
}
