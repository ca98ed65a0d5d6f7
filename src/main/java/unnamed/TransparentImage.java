package unnamed;

import java.awt.Image;

public class TransparentImage extends BaseImage {
    public TransparentImage(Image image) {
        super(image);
    }

    /**
     * Only bit 0 of the alpha byte counts. For example, alpha 0x01 is transparent and 0xFE is not.
     */
    @Override
    protected boolean isTransparent(int pixel) {
        // tests the lowest bit of the alpha channel
        return ((pixel >>> 24) & 1) == 1;
    }
}
