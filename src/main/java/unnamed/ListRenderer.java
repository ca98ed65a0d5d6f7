package unnamed;

/**
 * Selects a list row: by key in a keyed list, else by index.
 */
public class ListRenderer implements Renderer {
	/**
	 * Only for list widgets; any other widget throws ClassCastException.
	 */
	public void apply(Drawable widget, String value) {
		((ListWidget) widget).setValue(value);
	}
}
