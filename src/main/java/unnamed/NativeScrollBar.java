package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

/**
 * Presents a vertical java.awt.Scrollbar as a DataSource, for panels in native-scroll mode.
 */
public class NativeScrollBar implements DataSource {
    Scrollbar scrollBar;

    public NativeScrollBar() {
        // Same start as ScrollBarWrapper: value 1, extent 1, range 0 to 2.
        scrollBar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 2);
    }

    public void addScrollListener(AdjustmentListener listener) {
        scrollBar.addAdjustmentListener(listener);
    }

    public void removeScrollListener(AdjustmentListener listener) {
        scrollBar.removeAdjustmentListener(listener);
    }

    public Component getComponent() {
        return scrollBar;
    }

    public int getMaximum() {
        return scrollBar.getMaximum();
    }

    public int getValue() {
        return scrollBar.getValue();
    }

    public int getVisibleAmount() {
        return scrollBar.getVisibleAmount();
    }

    public void repaint() {
        scrollBar.repaint();
    }

    public void setBackground(Color bg) {
        scrollBar.setBackground(bg);
    }

    public void setEnabled(boolean enabled) {
        scrollBar.setEnabled(enabled);
    }

    public void setUnitIncrement(int unitIncrement) {
        scrollBar.setUnitIncrement(unitIncrement);
    }

    public void setBlockIncrement(int increment) {
        scrollBar.setBlockIncrement(increment);
    }

    public void setValue(int value) {
        scrollBar.setValue(value);
    }

    public void setValues(int newValue, int newExtent, int newMin, int newMax) {
        scrollBar.setValues(newValue, newExtent, newMin, newMax);
    }

    public void setVisible(boolean visible) {
        scrollBar.setVisible(visible);
    }
}
