package unnamed;

/**
 * Applies the items of a tree, given as one text with the items separated by '|'.
 */
public class TableRenderer implements Renderer {
	public void apply(Drawable widget, String value) {
		((TreeWidget) widget).setItems(value.split("\\|"));
	}
}
