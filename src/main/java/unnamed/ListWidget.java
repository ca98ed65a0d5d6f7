package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A list of rows, numRows of them in view; a click selects a row and the wheel scrolls. With keys
 * (text mode) its value is the selected row's key, otherwise the selected row's index.
 */
public class ListWidget extends Drawable {
	private final int numRows;
	private final String[] texts;
	private final String[] keys;
	private int fontSize = 12;
	private boolean wrapped = false;
	private Color background = Color.white;
	/**
	 * -1 means no row is selected. top is the first row in view.
	 */
	private int selected = -1;
	private int top = 0;

	/**
	 * keys may be null, and a null key is a row without a value.
	 */
	public ListWidget(String name, int layer, int numRows, String[] texts, String[] keys, Context context) {
		super(layer, name);
		this.numRows = numRows;
		this.texts = texts;
		this.keys = keys;
	}

	public boolean isTextMode() {
		return keys != null;
	}

	public String getTextValue() {
		// Null while nothing is selected; the selected row's key may itself be null.
		return (selected < 0) ? null : keys[selected];
	}

	public int getNumericValue() {
		return selected;
	}

	/**
	 * Selects the row with the key in text mode, or with the index.
	 */
	public void setValue(Object value) {
		if (isTextMode()) {
			// With no matching key the old selection stays; with duplicate keys the last match
			// wins.
			for (int i = 0; i < keys.length; i++)
				if (value.equals(keys[i]))
					selected = i;
		} else {
			// The trimmed text is taken as the index; a non-number throws NumberFormatException.
			selected = Integer.parseInt(value.toString().trim());
		}
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * A wrapped row breaks its text into lines inside the row.
	 */
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	public void setBackgroundColor(Color background) {
		this.background = background;
	}

	private final int rowHeight() {
		// The height is split among numRows, for example 120 / 6 = 20. Without a height or rows it
		// is the font size plus 4. It is never below 1, since processMouseEvent divides by it.
		return Math.max(1, (numRows > 0 && getHeight() > 0) ? getHeight() / numRows : fontSize + 4);
	}

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (e instanceof MouseWheelEvent) {
			// top is kept at most texts.length - numRows so that the last page stays full. max is
			// applied last, so a list shorter than numRows stays at 0.
			top = Math.max(0, Math.min(texts.length - numRows, top + ((MouseWheelEvent) e).getWheelRotation()));
		} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			// y is taken from the widget's top; a click below the last row changes nothing.
			int row = top + (e.getY() - getBounds().y) / rowHeight();
			if (row < texts.length)
				selected = row;
		}
	}

	protected void paintItem(PaintContext ctx) {
		Graphics2D g = ctx.getGraphics();
		int w = getWidth();
		int rowHeight = rowHeight();
		g.setColor(background);
		g.fillRect(0, 0, w, getHeight());
		g.setFont(CodeViewPanel.defaultFont(false, false, fontSize));
		FontMetrics fm = g.getFontMetrics();
		Shape clip = g.getClip();
		// Stops after the last row, or at a row that would start below the widget.
		for (int row = top; row < texts.length && (row - top) * rowHeight < getHeight(); row++) {
			int y = (row - top) * rowHeight;
			// Each row is clipped to itself so that wrapped lines do not spill into the next row;
			// the saved clip is restored after each row.
			g.clipRect(0, y, w, rowHeight);
			if (row == selected) {
				g.setColor(SystemColor.textHighlight);
				g.fillRect(0, y, w, rowHeight);
			}
			g.setColor((row == selected) ? SystemColor.textHighlightText : Color.black);
			String text = (texts[row] == null) ? "" : texts[row];
			if (wrapped) {
				String[] lines = CodeViewPanel.wrapText(text, w - 4, fm);
				for (int i = 0; i < lines.length; i++)
					g.drawString(lines[i], 2, y + fm.getAscent() + i * fm.getHeight());
			} else {
				g.drawString(text, 2, y + (rowHeight + fm.getAscent() - fm.getDescent()) / 2);
			}
			g.setClip(clip);
		}
		g.setColor(Color.gray);
		g.drawRect(0, 0, w - 1, getHeight() - 1);
	}
}
