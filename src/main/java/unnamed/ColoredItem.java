/*
 * Holds a drawable item of fixed, settable size that paints either a backdrop image or a rounded
 * box filled between two colours. Each public constructor sets one of the two, and paintItem
 * prefers the image whenever one is set. The label is not drawn; it is only returned as the item's
 * value.
 */
package unnamed;

import java.awt.Color;
import java.util.Set;

public class ColoredItem extends Drawable{
	private Color startColor;
	private Color endColor;
	private String label = null;
	private int width;
	private int height;
	private Backdrop image;
	
	public ColoredItem(int parentId, String name,
			int width, int height, Color startColor, Color endColor) {
		this(parentId, name, width, height);
		this.startColor = startColor;
		this.endColor = endColor;		
	}
	public ColoredItem(int parentId, String name,
			int width, int height,Backdrop image) {
		this(parentId, name, width, height);
		this.image = image;
	}	
	
	/**
	 * Shared by both public constructors so that the size is always set before the colours or the
	 * image.
	 */
	private ColoredItem(int parentId, String name,
			int width, int height) {
		super(parentId, name);
		this.width = width;
		this.height = height;
	}
	@Override
	protected void paintItem(PaintContext ctx) {		
		GraphicsFactory factory = this.getGraphicsFactory();
		// Without a graphics factory, nothing is painted.
		if (factory == null) {
			return;
		}
		int x = 0;
		int y = 0;
		// An image set later through setImage overrides colours given to the constructor.
		if (image != null) {
			image.paint(ctx.getGraphics(), x, y, this.getWidth(), this.getHeight(), ctx.getObserver(), factory.getRenderHints());
		} else {
			// Painting starts at the item's own origin (0,0) and fills its full size.
			CodeViewPanel.drawRoundedBoxAutoArc(ctx.getGraphics(), startColor,endColor, x, y,
					this.getWidth(), this.getHeight());
		}
	}
	@Override
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	@Override
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}



	public void setLabel(String text) {
		this.label = text;
	}
	@Override
	public Object getValue() {
		return label;
	}
	@Override
	public void collectResources(Set set) {
		if (image != null) {
			image.collectResources(set);
		}
	}
	public void setImage(Backdrop image) {
		this.image = image;		
	}
}
