package unnamed;

/**
 * Marks an element drawn in a panel that reacts to the panel's mouse events.
 */
public interface InteractiveElement {
}
