/*
 * Adapts a vertical Swing JScrollBar to the DataSource interface, and every method forwards
 * straight to the wrapped bar. Listeners, range values and visibility all live in the JScrollBar
 * itself, so callers reach the bar either through these methods or directly through getComponent.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class ScrollBarWrapper implements DataSource {
    JScrollBar scrollBar;

    public ScrollBarWrapper() {
        // Starts with value 1, extent 1, min 0 and max 2, which puts the thumb over the upper half
        // until a caller sets real values through setValues.
        scrollBar = new JScrollBar(JScrollBar.VERTICAL, 1, 1, 0, 2);
    }

    public void addScrollListener(AdjustmentListener listener) {
        scrollBar.addAdjustmentListener(listener);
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

    public void removeScrollListener(AdjustmentListener listener) {
        scrollBar.removeAdjustmentListener(listener);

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

    /**
     * Sets all four range values in one call; setting them one at a time could clamp the value
     * against the old minimum or maximum.
     */
    public void setValues(int newValue, int newExtent,
            int newMin, int newMax) {
        scrollBar.setValues(newValue, newExtent, newMin, newMax);
    }

    public void setVisible(boolean visible) {
        scrollBar.setVisible(visible);

    }

}
