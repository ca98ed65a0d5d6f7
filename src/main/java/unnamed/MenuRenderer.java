package unnamed;

/**
 * Chooses the item of a popup widget by its value.
 */
public class MenuRenderer implements Renderer {
	/**
	 * Only for popup widgets; any other widget throws ClassCastException.
	 */
	public void apply(Drawable widget, String value) {
		((PopupWidget) widget).selectValue(value);
	}
}
