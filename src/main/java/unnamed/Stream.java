package unnamed;

import java.util.Hashtable;

/**
 * Gives each cell of a layout its own copy of an animated image, so that the same image shown in
 * several cells plays in each of them from its own start. Still images are shared.
 */
public class Stream {
    private final Hashtable copies = new Hashtable();

    public Stream(AppContext context) {
    }

    public PropertyImage resolve(PropertyImage image, int cell) {
        // Null and single-frame images come back as they are, shared by every cell.
        if (image == null || image.getFrameCount() <= 1)
            return image;
        // One copy per image and cell; the key pairs the two.
        Hashtable byCell = (Hashtable) copies.get(image);
        if (byCell == null) {
            byCell = new Hashtable();
            copies.put(image, byCell);
        }
        Integer key = new Integer(cell);
        PropertyImage copy = (PropertyImage) byCell.get(key);
        if (copy == null) {
            // Copies are kept as long as this Stream lives, so the same image and cell always get
            // the same copy.
            copy = image.copy(true, true);
            byCell.put(key, copy);
        }
        return copy;
    }
}
