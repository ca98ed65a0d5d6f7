package unnamed;

import java.util.Set;

/**
 * Collects the images an object uses.
 */
public interface ImageCollector {
    /**
     * Adds all used images to the given collection.
     *
     * @param collector the list to add to.
     */
    void collectImages(Set collector);
}
