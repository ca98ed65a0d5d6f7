package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Something drawn over a panel from a definition table: a button beside an anchor point and an
 * overlay.
 */
public abstract class Decoration {
	/**
	 * The arguments are not kept here; a subclass must read what it needs itself.
	 */
	public Decoration(Context context, Hashtable definition) {
	}

	/**
	 * Draws the button for the given anchor; returns true once it has expired.
	 */
	protected abstract boolean drawButton(Graphics graphics, int x, int y, int anchorX, int anchorY, ImageObserver observer);

	protected abstract void paintOverlay(Graphics graphics, int x, int y, ImageObserver observer);
}
