package unnamed;

/**
 * Position mode of a managed window.
 */
public class WindowMode {

    /**
     * The only mode defined here; it holds no state, so compare by identity.
     */
    public static final WindowMode NONE = new WindowMode();
}
