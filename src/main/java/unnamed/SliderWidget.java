package unnamed;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

/**
 * A slider: a TitleBar track between a left and a right text, with the thumb at the value (0..1);
 * when interactive, pressing or dragging on the track moves the thumb.
 */
public class SliderWidget extends Drawable {
	private final TitleBar bar;
	private boolean interactive = false;

	public SliderWidget(int layer, String name, String leftText, String rightText, float value, Context context,
			int tickCount) {
		super(layer, name);
		// The track's images report to whatever observer the stage gives this widget.
		bar = new TitleBar(context, new ImageObserver() {
			public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
				ImageObserver observer = getImageObserver();
				// With no observer yet, returning true keeps the image updates coming.
				return observer == null || observer.imageUpdate(img, flags, x, y, w, h);
			}
		});
		bar.setLeftText(leftText);
		bar.setRightText(rightText);
		bar.setFraction(value);
		bar.setTickCount(tickCount);
	}

	public int getWidth() {
		return bar.getWidth();
	}

	public int getHeight() {
		return bar.getHeight();
	}

	/**
	 * Also resets the track length (see TitleBar.setWidth).
	 */
	public void setWidth(int width) {
		bar.setWidth(width);
	}

	public void setHeight(int height) {
		bar.setHeight(height);
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	/**
	 * What this class calls the track length is the bar's thumb size.
	 */
	public void setTrackLength(int length) {
		bar.setThumbSize(length);
	}

	public void setTextColor(Color color) {
		bar.setTextColor(color);
	}

	public void setFraction(float fraction) {
		bar.setFraction(fraction);
	}

	/**
	 * The value as a hex byte, the form a spec gives it in, e.g. 0.5 gives "80".
	 */
	public String getValueText() {
		// There is no leading zero: 0.02 gives "5", not "05".
		return Integer.toHexString(Math.round(bar.getFraction() * 255));
	}

	public void processMouseEvent(MouseEvent e) {
		// The base handling runs before the thumb moves.
		super.processMouseEvent(e);
		if (interactive && (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_DRAGGED)) {
			// The track is centred in the bar; with a width of 200 and a thumb size of 100 it
			// starts at 50.
			int left = bar.getWidth() / 2 - bar.getThumbSize() / 2;
			// The x is taken from the widget's left edge. The fraction is passed on unclamped, so
			// a drag past either end goes below 0 or above 1, and a thumb size of 0 gives an
			// infinite or NaN value.
			bar.setFraction((float) (e.getX() - getBounds().x - left) / bar.getThumbSize());
		}
	}

	protected void paintItem(PaintContext ctx) {
		bar.paint(ctx.getGraphics(), 0, 0);
	}
}
