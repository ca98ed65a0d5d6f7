package unnamed;

import java.awt.Component;
import java.awt.TextField;

/**
 * Applies the text of a label, check box, nine-patch button, text widget or edit field.
 */
public class TextRenderer implements Renderer {
	public void apply(Drawable widget, String value) {
		if (widget instanceof TextLabel) {
			((TextLabel) widget).setText(value);
		} else if (widget instanceof CheckBox) {
			((CheckBox) widget).setText(value);
		} else if (widget instanceof NinePatchLabel) {
			((NinePatchLabel) widget).setText(value);
		} else {
			// Anything else has to be a ButtonWidget whose content is a TextComponent or a
			// TextField; other types throw ClassCastException.
			Component content = ((ButtonWidget) widget).getContent();
			if (content instanceof TextComponent)
				((TextComponent) content).setText(value);
			else
				((TextField) content).setText(value);
		}
	}
}
