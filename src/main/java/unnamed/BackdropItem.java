package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A backdrop painted behind a board's text, over the whole board (the area argument is not used).
 */
public class BackdropItem extends EmbeddedItem {
    private final Backdrop backdrop;
    private final CodeViewPanel.Board board;

    public BackdropItem(Backdrop backdrop, Rectangle area, CodeViewPanel.Board board) {
        this.backdrop = backdrop;
        this.board = board;
    }

    public void render(Graphics2D g, int width, int height, ImageObserver observer, Hashtable state) {
        // The backdrop fills the render size from 0, 0. The board is the observer, so it is
        // repainted when the image arrives.
        backdrop.paint(g, 0, 0, width, height, board, null);
    }

    protected boolean paintItem(Graphics g, int x, int y, int width, int height, Component board, Hashtable state) {
        // Nothing is drawn here; all painting happens in render.
        return false;
    }
}
