package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Something a panel paints besides its text: anchored items sit at a marker in the text (the
 * marker carries their slot), unanchored ones place themselves over the board.
 */
public abstract class EmbeddedItem {
    private boolean painted;
    /**
     * Volatile so that a stop from another thread is seen by the next paint.
     */
    private volatile boolean stopped;
    protected String id;
    /**
     * The slot that an anchored item's marker carries.
     */
    protected int slot;

    /** Paints the item; x and y are Integer.MIN_VALUE for an unanchored item. True once it has finished. */
    public boolean paint(Graphics g, int x, int y, int width, int height, Component board, Hashtable state) {
        // A stopped item is never painted again and always reports itself finished.
        if (stopped)
            return true;
        return paintItem(g, x, y, width, height, board, state);
    }

    protected abstract boolean paintItem(Graphics g, int x, int y, int width, int height, Component board,
            Hashtable state);

    /** Paints what the item shows behind the text; nothing by default. */
    public void render(Graphics2D g, int width, int height, ImageObserver observer, Hashtable state) {
    }

    public boolean isPainted() {
        return painted;
    }

    public void setPainted(boolean painted) {
        this.painted = painted;
    }

    public String getId() {
        return id;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * Unanchored by default, so paint receives Integer.MIN_VALUE for x and y.
     */
    public boolean isAnchored() {
        return false;
    }

    /** Whether the item still changes and wants another frame. */
    public boolean needsRepaint() {
        return false;
    }

    public int getItemWidth() {
        return 0;
    }

    public int getItemHeight() {
        return 0;
    }

    /** Ends the item: its next paint reports it finished. */
    public void stop() {
        stopped = true;
    }
}
