package unnamed;

import java.beans.PropertyChangeSupport;

/**
 * Objects exposing their property change support so listeners can be registered on them.
 */
public interface PropertyBroadcaster {

	/**
	 * Returns the {@link PropertyChangeSupport} of this object.
	 * @return the support instance.
	 */
	public abstract PropertyChangeSupport getChangeSupport();

}
