package unnamed;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The pixels of an image seen as a grid of cells, one cell a pixel, read row by row; a cell is
 * set where the pixel is transparent.
 */
public class BaseImage {
	private final Image image;
	private int[] pixels;
	private int columns;
	private int rows;

	public BaseImage(Image image) {
		this.image = image;
	}

	/**
	 * Grabs the pixels on first use, waiting for the image to load; an image that fails gives an
	 * empty grid.
	 */
	private final synchronized int[] pixels() {
		if (pixels == null) {
			// The -1 sizes take the whole image. true forces default ARGB ints, which
			// isTransparent relies on.
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
			try {
				if (grabber.grabPixels()) {
					columns = grabber.getWidth();
					rows = grabber.getHeight();
					pixels = (int[]) grabber.getPixels();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// On failure the grid is empty with 0 columns and rows, and the image is not grabbed
			// again.
			if (pixels == null) {
				pixels = new int[0];
			}
		}
		return pixels;
	}

	protected boolean isTransparent(int pixel) {
		// Only a zero alpha counts; partly transparent pixels are not set.
		return (pixel >>> 24) == 0;
	}

	public int getColumns() {
		pixels();
		return columns;
	}

	public int getRows() {
		pixels();
		return rows;
	}

	public int getCellCount() {
		return pixels().length;
	}

	public boolean isCellSet(int index) {
		// index is row * columns + column.
		return isTransparent(pixels()[index]);
	}
}
