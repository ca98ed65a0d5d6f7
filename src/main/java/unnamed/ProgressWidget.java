/*
 * Draws a progress bar as a light rounded track at its full size, with a blue rounded box over it
 * whose width follows the clamped fraction.
 */
package unnamed;

import java.awt.Color;

/**
 * A progress bar: a rounded track filled up to its fraction (0..1).
 */
public class ProgressWidget extends Drawable {
	private float fraction = 0f;

	public ProgressWidget(int layer, String name) {
		super(layer, name);
		width = 100;
		height = 12;
	}

	public void setFraction(float fraction) {
		this.fraction = fraction > 1f ? 1f : fraction < 0f ? 0f : fraction;
	}

	protected void paintItem(PaintContext ctx) {
		CodeViewPanel.drawRoundedBoxAutoArc(ctx.getGraphics(), new Color(235, 235, 235), new Color(200, 200, 200), 0, 0,
				getWidth(), getHeight());
		// At width 100 and fraction 0.456 this fills 46 pixels; zero skips the bar.
		int filled = Math.round(getWidth() * fraction);
		if (filled > 0)
			CodeViewPanel.drawRoundedBoxAutoArc(ctx.getGraphics(), new Color(133, 190, 240), new Color(40, 110, 200), 0, 0,
					filled, getHeight());
	}
}
