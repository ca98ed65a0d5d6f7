package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

/**
 * A vertical scroll source for the panel: the scroll bar component and its value range.
 */
public interface DataSource {

    void addScrollListener(AdjustmentListener listener);

    Component getComponent();

    int getMaximum();

    int getValue();

    int getVisibleAmount();

    void setBackground(Color bg);

    void setEnabled(boolean enabled);

    void setUnitIncrement(int unitIncrement);

    void setBlockIncrement(int increment);

    void setValue(int value);

    /**
     * Sets value, extent, minimum and maximum in one call, as the parameter names give them.
     */
    void setValues(int newValue, int newExtent, int newMin, int newMax);

    void setVisible(boolean visible);
}
