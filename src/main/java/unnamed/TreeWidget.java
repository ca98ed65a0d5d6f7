package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * A one-level tree: a root row with its title and description, and the items under it, which a
 * click on the root shows or hides.
 */
public class TreeWidget extends Drawable {
	private String title = "";
	private String description;
	private String[] items = new String[0];
	private boolean expanded = true;
	private boolean filled = false;
	private int fontSize = 12;
	private Color background;
	private Color textColor = Color.black;

	/**
	 * The tree is kept under its name by the factory.
	 */
	public TreeWidget(int layer, String name, ComponentFactory factory) {
		super(layer, name);
		// The factory keeps the tree under its name, so the name should be unique within the
		// factory.
		factory.putComponent(name, this);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Shown after the title; null shows none.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	/**
	 * Items are not selectable, so this does nothing.
	 */
	public void setEditable(boolean editable) {
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setBackgroundColor(Color background) {
		this.background = background;
	}

	/**
	 * Fills the tree with its background colour from now on.
	 */
	public void fillBackground() {
		filled = true;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	private final int rowHeight() {
		// Four pixels of padding: font size 12 gives rows 16 pixels high.
		return fontSize + 4;
	}

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (e.getID() != MouseEvent.MOUSE_PRESSED)
			return;
		// Rows count down from the widget's top; only row 0, the root, toggles the items.
		int row = (e.getY() - getBounds().y) / rowHeight();
		if (row == 0)
			expanded = !expanded;
	}

	protected void paintItem(PaintContext ctx) {
		Graphics2D g = ctx.getGraphics();
		int rowHeight = rowHeight();
		if (filled && background != null) {
			g.setColor(background);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		Font font = CodeViewPanel.defaultFont(false, false, fontSize);
		FontMetrics fm = CodeViewPanel.getCachedFontMetrics(font);
		// Centres the text in the row, e.g. row 16, ascent 12 and descent 3 give a baseline at 12.
		int base = (rowHeight + fm.getAscent() - fm.getDescent()) / 2;
		// the root: an expander box, the title in bold and the description
		int box = rowHeight - 6;
		g.setColor(Color.gray);
		g.drawRect(2, 3, box, box);
		// The horizontal bar of the box always shows; the vertical bar is added only while
		// collapsed, making a plus.
		g.drawLine(4, 3 + box / 2, box, 3 + box / 2);
		if (!expanded)
			g.drawLine(2 + box / 2, 5, 2 + box / 2, 1 + box);
		Font bold = CodeViewPanel.defaultFont(true, false, fontSize);
		g.setFont(bold);
		g.setColor(textColor);
		g.drawString(title, box + 6, base);
		if (description != null) {
			g.setFont(font);
			// The description starts 6 pixels after the title, which is measured in the bold font
			// it is drawn in.
			g.drawString(description, box + 12 + CodeViewPanel.getCachedFontMetrics(bold).stringWidth(title), base);
		}
		if (!expanded)
			return;
		g.setFont(font);
		// One item per row under the root, indented past the expander box.
		for (int i = 0; i < items.length; i++)
			g.drawString(items[i], box + 10, (i + 1) * rowHeight + base);
	}
}
