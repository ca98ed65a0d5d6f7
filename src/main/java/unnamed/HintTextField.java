/*
 * A text field that draws a grey hint while it is empty and hints are enabled. It implements the
 * EditField contract by delegating to the underlying TextField, and several methods are left as
 * no-ops. It remembers which hint it last drew so that paint can erase it when the hint changes or
 * text appears.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.TextField;

public class HintTextField extends TextField implements EditField {

	private static final long serialVersionUID = 2828563055125518062L;
	
	private String hint;
	private String shownHint;
	private Color hintColor = Color.LIGHT_GRAY;
	private boolean hintEnabled = true; 

	@Override
	public Component asComponent() {
		return this;
	}

	/**
	 * attach, setDefaultText and setAlignmentX intentionally do nothing for this field.
	 */
	@Override
	public void attach(Component root) {
	}

	@Override
	public void setDefaultText(String text) {
	}

	@Override
	public void setAlignmentX(float alignmentX) {
	}

	@Override
	public void setMask(char mask) {
		setEchoChar(mask);
	}

	@Override
	public void moveCaretPosition(int position) {
		// Only the selection end moves; the selection start stays where it is.
		super.setSelectionEnd(position);
	}

	@Override
	public void register() {
		AppContext.registerField(this);
	}

	@Override
	public MessageSink getSink() {
		// This field supplies no message sink.
		return null;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		String currentValue = shownHint;
		// The next hint is null as soon as the field has text, which triggers the erase below.
		String nextValue = hintEnabled && "".equals(getText()) ? hint : null;
		// clear the previously drawn hint when it changes
		if (currentValue != null && !currentValue.equals(nextValue)) {
			g.setColor(getBackground());
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
		}
		shownHint = nextValue;
		if (shownHint != null) {
			g.setColor(hintColor);
			// The fixed baseline at (6,17) assumes a field of ordinary single-line height.
			g.drawString(shownHint, 6, 17);
		}
	}
	/**
	 * @param hint a string to show while the field is empty.
	 */
	public void setHint(String hint) {
		this.hint = hint;
		repaint();
	}

	/**
	 * The tip is shown as the hint.
	 */
	@Override
	public void setToolTip(String text) {
		setHint(text);
	}


}
