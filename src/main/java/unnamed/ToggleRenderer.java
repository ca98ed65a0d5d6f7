package unnamed;

/**
 * Sets a check box or toggle button on or off by the toggle's on or off value.
 */
public class ToggleRenderer implements Renderer {
	public void apply(Drawable widget, String value) {
		// For a toggle button, the value goes to the state of its ActionButton2 content.
		if (widget instanceof CheckBox)
			widget.setValue(value);
		else
			((ActionButton2) ((ButtonWidget) widget).getContent()).getState().setValue(value);
	}
}
