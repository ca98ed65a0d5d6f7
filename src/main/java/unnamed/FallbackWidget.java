package unnamed;

import java.awt.Color;

/**
 * A placeholder of the requested size in one colour, for a widget type nothing builds.
 */
public class FallbackWidget extends Drawable {
	private final Color color;

	public FallbackWidget(int layer, String name, Color color, int width, int height) {
		super(layer, name);
		this.color = color;
		this.width = width;
		this.height = height;
	}

	/**
	 * Fills width by height from 0,0, so the placeholder covers exactly the requested size.
	 */
	protected void paintItem(PaintContext ctx) {
		ctx.getGraphics().setColor(color);
		ctx.getGraphics().fillRect(0, 0, getWidth(), getHeight());
	}
}
