package unnamed;

/**
 * Something a popup or hint docks to; answers the frame that owns it.
 */
public interface DockTarget {

    OwnerFrame getFrame();
}
