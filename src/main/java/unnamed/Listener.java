package unnamed;

/**
 * The listener a panel is given with setListener and hands back with getPageStyle.
 */
public interface Listener {
}
