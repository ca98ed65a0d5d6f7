package unnamed;

/**
 * Applies the tile images (their path prefix) of a nine-patch button.
 */
public class ImageRenderer implements Renderer {
	/**
	 * Only for nine-patch buttons; any other widget throws ClassCastException.
	 */
	public void apply(Drawable widget, String value) {
		((NinePatchLabel) widget).setTiles(value);
	}
}
