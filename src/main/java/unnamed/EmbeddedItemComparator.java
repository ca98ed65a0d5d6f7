package unnamed;

import java.util.Comparator;

/**
 * Ranks all embedded items equal, so the panel's stable sort keeps them in the order they were added in.
 */
public class EmbeddedItemComparator implements Comparator {

    /**
     * Every pair compares equal, so a stable sort leaves the items in the order they were added.
     */
    public int compare(Object a, Object b) {
        return 0;
    }
}
