package unnamed;

/**
 * Something published on the program's events: get() answers the key it is delivered under.
 */
public interface ObjectSupplier {

	/**
	 * Handlers are found by this key.
	 */
	Object get();
}
