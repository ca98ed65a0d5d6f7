package unnamed;

import java.awt.Color;
import java.awt.Component;

/**
 * A text field of a form: the ComponentFactory creates it, a ButtonWidget shows it and TextExtractor
 * reads its text back.
 */
public interface EditField {
	Component asComponent();

	void attach(Component root);

	void setDefaultText(String text);

	void setAlignmentX(float alignmentX);

	void setMask(char mask);

	void moveCaretPosition(int position);

	void register();

	MessageSink getSink();

	void setEchoChar(char c);

	void setForeground(Color c);

	void setToolTip(String text);

	/**
	 * The text as entered so far; TextExtractor reads a field's text through this.
	 */
	String getText();
}
