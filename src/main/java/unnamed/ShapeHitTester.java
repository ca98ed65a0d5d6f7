package unnamed;

import java.awt.Image;
import java.awt.geom.Point2D;

/**
 * Tells whether a point of an image falls on a pixel that is not transparent.
 */
public class ShapeHitTester extends BaseImage {
	public ShapeHitTester(Image image) {
		super(image);
	}

	public boolean contains(Point2D p) {
		// Flooring keeps -0.5 at -1, which is outside; a plain cast would give 0, which is inside.
		int x = (int) Math.floor(p.getX());
		int y = (int) Math.floor(p.getY());
		if (x < 0 || y < 0 || x >= getColumns() || y >= getRows()) {
			return false;
		}
		// Cells run row by row, e.g. x 3 and y 2 with 10 columns is cell 23. A set cell counts as
		// a miss.
		return !isCellSet(y * getColumns() + x);
	}
}
