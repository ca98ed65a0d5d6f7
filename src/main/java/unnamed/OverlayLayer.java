package unnamed;

import java.awt.Container;

/**
 * A transparent layer that covers a board at the board's size when made, for components shown over
 * the text.
 */
public class OverlayLayer extends Container {

    public OverlayLayer(CodeViewPanel.Board board) {
        // With a null layout, children keep the bounds they are given.
        setLayout(null);
        // The size is read only once, so a later resize of the board does not change it.
        setBounds(0, 0, board.getWidth(), board.getHeight());
    }
}
