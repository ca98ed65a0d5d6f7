package unnamed;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A read-only text of a form, wrapped at its width in its font and foreground colour.
 */
public class TextComponent extends Component {
	private static final long serialVersionUID = 1L;

	private String text;

	/**
	 * The text joins the form of the factory.
	 */
	public TextComponent(String text, ComponentFactory factory) {
		this.text = text;
		// Joins the form only after the text is set, so it can paint at once.
		factory.add(this);
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void paint(Graphics g) {
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		// Lines are one font height apart, and the first baseline sits at the ascent, so the first
		// line's top is at 0.
		String[] lines = CodeViewPanel.wrapText(text, getWidth(), fm);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 0, fm.getAscent() + i * fm.getHeight());
	}
}
