package unnamed;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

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
		Vector lines = wrap(text, fm, getWidth());
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.elementAt(i), 0, fm.getAscent() + i * fm.getHeight());
	}

	/**
	 * Breaks the text into lines no wider than the width, at spaces where it can and at line breaks
	 * always; a word wider than the width gets a line of its own.
	 */
	static Vector wrap(String text, FontMetrics fm, int width) {
		Vector lines = new Vector();
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String[] words = paragraphs[p].split(" ");
			String line = words[0];
			for (int i = 1; i < words.length; i++) {
				String longer = line + " " + words[i];
				if (fm.stringWidth(longer) > width) {
					lines.addElement(line);
					line = words[i];
				} else {
					line = longer;
				}
			}
			lines.addElement(line);
		}
		return lines;
	}
}
