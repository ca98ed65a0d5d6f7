package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * Builds the components of a managed window: the panel on top of a frame that fills the bounds,
 * so the frame shows as a border of the given size around the panel.
 */
public class WindowFactory {

    public static Component[] createComponents(String name, CodeViewPanel panel, Rectangle bounds, int borderSize) {
        // With a null layout the frame arranges no children; everything keeps the bounds it is
        // given.
        Panel frame = new Panel(null);
        frame.setName(name);
        frame.setBackground(Color.gray);
        frame.setBounds(bounds);
        // The panel comes first, so it lies above the frame when both are added to a container.
        return new Component[] { panel, frame };
    }
}
