package unnamed;

/**
 * A subscriber of the program's events; handle answers true when it has dealt with the event.
 */
public interface EventHandler {

	/**
	 * event.get() gives the key that the event was published under.
	 */
	boolean handle(ObjectSupplier event);
}
