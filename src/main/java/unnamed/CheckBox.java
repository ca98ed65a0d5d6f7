package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * A form check box: a box, ticked in the highlight colour while selected, and its text beside it;
 * a click flips it unless it is read-only.
 */
public class CheckBox extends Drawable {
	/**
	 * The look of a check box.
	 */
	public static class Style {
		public int fontSize = 12;
		public Color textColor = Color.black;
		public Color highlightColor = Color.red;
	}

	private final Style style = new Style();
	private String text = "";
	private boolean selected = false;
	private boolean editable = true;
	private boolean autoSize = false;

	/**
	 * The check box is kept under its name by the factory.
	 */
	public CheckBox(int layer, Context context, ComponentFactory factory, String name, int width, int height) {
		super(layer, name);
		this.width = width;
		this.height = height;
		factory.putComponent(name, this);
	}

	public Style getStyle() {
		return style;
	}

	/**
	 * An auto-sized check box fits itself to the new text.
	 */
	public void setText(String text) {
		this.text = text;
		if (autoSize)
			pack();
	}

	public void setTextColor(Color color) {
		style.textColor = color;
	}

	public void setHighlightColor(Color color) {
		style.highlightColor = color;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	private final Font font() {
		return CodeViewPanel.defaultFont(false, false, style.fontSize);
	}

	/**
	 * Sizes the check box to its box and text.
	 */
	public void pack() {
		FontMetrics fm = CodeViewPanel.getCachedFontMetrics(font());
		// This must match paintItem: a square box as wide as the font ascent, a 4 pixel gap, then
		// the text. For example, ascent 10 and text 40 wide give width 54.
		width = fm.getAscent() + 4 + fm.stringWidth(text);
		height = fm.getHeight();
	}

	/**
	 * The selected state; set with the on value of toggles, any other value clears it.
	 */
	public Object getValue() {
		return Boolean.valueOf(selected);
	}

	public void setValue(Object value) {
		// equals is called on the looked-up value, so null, or any value it does not equal, clears
		// the box.
		selected = StringLookup.get(11294).equals(value);
	}

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		// super runs first, so listeners see the click before the state flips. Only a click flips
		// it; press and release do not.
		if (e.getID() == MouseEvent.MOUSE_CLICKED && editable)
			selected = !selected;
	}

	protected void paintItem(PaintContext ctx) {
		Graphics2D g = ctx.getGraphics();
		Font font = font();
		FontMetrics fm = CodeViewPanel.getCachedFontMetrics(font);
		int box = fm.getAscent();
		int y = (getHeight() - box) / 2;
		g.setColor(Color.white);
		g.fillRect(0, y, box, box);
		g.setColor(editable ? Color.darkGray : Color.gray);
		// drawRect covers one pixel more than its size, so box - 1 keeps the outline on the filled
		// square.
		g.drawRect(0, y, box - 1, box - 1);
		if (selected) {
			g.setColor(style.highlightColor);
			// The old stroke is put back after the tick, so the 2 pixel stroke does not reach the
			// text or later painting.
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(2));
			g.drawLine(3, y + box / 2, box / 2 - 1, y + box - 4);
			g.drawLine(box / 2 - 1, y + box - 4, box - 3, y + 3);
			g.setStroke(stroke);
		}
		g.setFont(font);
		g.setColor(style.textColor);
		// This baseline centres the ascent-to-descent band of the text in the height.
		g.drawString(text, box + 4, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
	}
}
