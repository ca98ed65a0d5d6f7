package unnamed;

import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

/**
 * A vertical java.awt.Scrollbar as a DataSource, for panels in native-scroll mode.
 */
public class NativeScrollBar extends Scrollbar implements DataSource {

    public NativeScrollBar() {
        // Same start as ScrollBarWrapper: value 1, extent 1, range 0 to 2.
        super(Scrollbar.VERTICAL, 1, 1, 0, 2);
    }

    public void addScrollListener(AdjustmentListener listener) {
        // Scroll listeners are plain adjustment listeners of the scrollbar.
        addAdjustmentListener(listener);
    }

    public Component getComponent() {
        return this;
    }
}
