package unnamed;

import java.awt.Frame;

/**
 * A top-level frame of the program; restore brings it back from the task bar to the front.
 */
public class FrameWindow extends Frame {

    /**
     * The frame is taken out of the iconified state and shown before it is raised.
     */
    public static void restore(FrameWindow frameWindow) {
        frameWindow.setState(Frame.NORMAL);
        frameWindow.setVisible(true);
        frameWindow.toFront();
    }
}
