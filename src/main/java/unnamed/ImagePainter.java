package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * Helper interface for classes which paint images.
 */
public interface ImagePainter {

    /**
     * Paints the image in its normal, unpressed state at the given size.
     */
    void paintNormal(Graphics g, int imageWidth, int imageHeight, ImageObserver observer);

    void paintPressed(Graphics g, int imageWidth, int imageHeight, ImageObserver observer);

}
