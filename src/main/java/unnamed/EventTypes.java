package unnamed;

/**
 * Event keys that are not command names of messages.
 */
public class EventTypes {

	/**
	 * These are plain Objects compared by identity, so no command name can ever equal one.
	 */
	public static final Object KEY_SHORTCUT = new Object();
	public static final Object NOTIFY = new Object();
}
