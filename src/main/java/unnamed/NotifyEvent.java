package unnamed;

/**
 * A notification carrying one value, published under EventTypes.NOTIFY.
 */
public class NotifyEvent implements ObjectSupplier {

	public Object value;

	public NotifyEvent(Object value) {
		this.value = value;
	}

	/**
	 * Answers the event key, not the value; the value is in the public field.
	 */
	public Object get() {
		return EventTypes.NOTIFY;
	}
}
