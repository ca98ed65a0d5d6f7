package unnamed;

import java.util.Comparator;

/**
 * Orders embedded items by layer, lowest first.
 */
public class EmbeddedItemComparator implements Comparator {

    public int compare(Object a, Object b) {
        return Integer.compare(((EmbeddedItem) a).getLayer(), ((EmbeddedItem) b).getLayer());
    }
}
