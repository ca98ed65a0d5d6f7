package unnamed;

/**
 * Receives errors and warnings to show.
 */
public interface MessageSink {

	/**
	 * An error to show.
	 * @param message
	 */
	void showError(String message);

	/**
	 * A warning to show.
	 * @param message
	 */
	void showWarning(String message);
}
