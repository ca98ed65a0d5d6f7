package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * The observer handed out for the images a drawable paints; it forwards their updates to the
 * painting observer.
 */
public class TrackingObserver implements ImageObserver {
    private final ImageObserver target;

    public TrackingObserver(ImageObserver target) {
        this.target = target;
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        if (target != null) {
            return target.imageUpdate(img, infoflags, x, y, width, height);
        }
        // With no target, keeps asking for updates until the image is complete, has failed or was
        // aborted.
        return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
    }
}
