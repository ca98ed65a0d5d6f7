package unnamed;

import java.awt.Color;

/**
 * Applies a background colour, in hex as a form spec gives it, to a list, tree or popup widget.
 */
public class PanelRenderer implements Renderer {
	public void apply(Drawable widget, String value) {
		// Hex without a prefix, for example "ff0000" for red; a leading # fails to parse.
		Color color = new Color(Integer.parseInt(value.trim(), 16));
		if (widget instanceof ListWidget) {
			((ListWidget) widget).setBackgroundColor(color);
		} else if (widget instanceof TreeWidget) {
			((TreeWidget) widget).setBackgroundColor(color);
			((TreeWidget) widget).fillBackground();
		} else {
			((PopupWidget) widget).setBackgroundColor(color);
		}
	}
}
