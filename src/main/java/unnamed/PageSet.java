package unnamed;

/**
 * The pages a chat window shows; custom items take their images from it.
 */
public interface PageSet {

    /**
     * The image with that name, for custom items.
     */
    PropertyImage getImage(String name);
}
