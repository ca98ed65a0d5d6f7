package unnamed;

/**
 * A frame that owns panels and popups; activate brings it forward and gives it the focus.
 */
public class OwnerFrame extends FrameWindow {

    public void activate() {
        // Restores and raises the frame before asking for the focus.
        restore(this);
        requestFocus();
    }
}
