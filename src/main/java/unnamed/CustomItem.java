package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * An image that the markup anchors in the text (chartMarker); the image comes from the window's
 * pages when there are any, else from the AppContext.
 */
public class CustomItem extends EmbeddedItem {
    /** option keys of the image name and of the slot (the key its marker in the text carries) */
    static final String IMAGE = "image";
    static final String SLOT = "slot";

    private final PropertyImage image;

    public CustomItem(AppContext context, PageSet pages, Hashtable options) {
        String name = (String) options.get(IMAGE);
        this.id = name;
        PropertyImage found = null;
        // The pages come first; the context is used only when there are no pages or they lack the
        // image.
        if (name != null && pages != null)
            found = pages.getImage(name);
        if (found == null && name != null)
            found = context.loadImage(name);
        // With no name, or nothing found, the image stays null: the item is 0 by 0 and paints
        // nothing.
        this.image = found;
        // 0 is passed as the fallback slot.
        slot = RowSpec.intOf(options.get(SLOT), 0);
    }

    public boolean isAnchored() {
        return true;
    }

    public int getItemWidth() {
        return image == null ? 0 : image.getWidth(null);
    }

    public int getItemHeight() {
        return image == null ? 0 : image.getHeight(null);
    }

    protected boolean paintItem(Graphics g, int x, int y, int width, int height, Component board, Hashtable state) {
        if (image != null)
            image.draw(g, x, y, board);
        // The answer is always false.
        return false;
    }
}
