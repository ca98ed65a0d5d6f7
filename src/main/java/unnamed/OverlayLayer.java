package unnamed;

import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A transparent layer that covers a board and keeps its size, for components shown over the text.
 */
public class OverlayLayer extends Container {

    public OverlayLayer(final CodeViewPanel.Board board) {
        setLayout(null);
        setBounds(0, 0, board.getWidth(), board.getHeight());
        board.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                setBounds(0, 0, board.getWidth(), board.getHeight());
            }
        });
    }
}
