/*
 * Memoizes per-image helpers in two static tables keyed by the underlying java.awt.Image: a
 * TransparentImage wrapper and a ShapeHitTester. Each is built on first request and reused
 * afterwards, and nothing in this class removes entries.
 */
package unnamed;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.Hashtable;

public class ImageCache {
	private static final Hashtable shapeCache = new Hashtable();
	private static final Hashtable imageCache = new Hashtable();

	public static TransparentImage wrapImage(PropertyImage icon) {
		if (icon == null)
			return null;
		Image source = icon.getImage();
		TransparentImage transp = (TransparentImage) imageCache.get(source);
		if (transp == null) {
			transp = new TransparentImage(source);
			imageCache.put(source, transp);
		}
		return transp;
	}

	public static boolean containsPoint(PropertyImage icon, Point2D p) {
		// A null icon counts as containing every point.
		if (icon == null)
			return true;
		Image source = icon.getImage();
		ShapeHitTester hitTester = (ShapeHitTester) shapeCache.get(source);
		if (hitTester == null) {
			hitTester = new ShapeHitTester(source);
			shapeCache.put(source, hitTester);
		}
		return hitTester.contains(p);
	}
}
