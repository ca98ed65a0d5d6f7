package unnamed;

/**
 * Applies one named property, given as text, to a widget; ComponentBuilder registers one per key.
 */
public interface Renderer {
	/**
	 * The value is the raw text; each implementation parses it itself.
	 */
	void apply(Drawable widget, String value);
}
