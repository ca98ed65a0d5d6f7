package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A form widget that shows an AWT component (an edit field, a text or a toggle button) at its place
 * in the form host; decorated, it frames the component in its colours.
 */
public class ButtonWidget extends Drawable {
	private final Component content;
	private boolean decorated = false;
	private boolean border = false;
	private Color lightColor;
	private Color borderColor;

	/**
	 * The widget is kept under its name by the factory.
	 */
	public ButtonWidget(int layer, ComponentFactory factory, String name, int width, int height, Component content) {
		super(layer, name);
		this.width = width;
		this.height = height;
		this.content = content;
		// The widget registers itself as soon as it is built.
		factory.putComponent(name, this);
	}

	public Component getContent() {
		return content;
	}

	/**
	 * A decorated widget draws a frame, inside its border line when it has one, and insets the
	 * component by two pixels.
	 */
	public void setDecorated(boolean decorated) {
		this.decorated = decorated;
	}

	void setBorder(boolean border) {
		this.border = border;
	}

	/**
	 * The frame's inner light line, the component's background (null keeps its own) and the
	 * border line.
	 */
	public void setColors(Color light, Color background, Color border) {
		lightColor = light;
		borderColor = border;
		// The component's background is changed only when a colour is given.
		if (background != null)
			content.setBackground(background);
	}

	protected void paintItem(PaintContext ctx) {
		Graphics2D g = ctx.getGraphics();
		int inset = 0;
		if (decorated) {
			inset = 2;
			if (border && borderColor != null) {
				g.setColor(borderColor);
				// The -1 keeps the line inside the widget: with width 20 it covers 0 to 19.
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
			if (lightColor != null) {
				g.setColor(lightColor);
				// This is one pixel inside the border; with width 20 it covers 1 to 18.
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			}
		}
		// The component follows the widget: placed where the widget is painted, inside the frame.
		Rectangle bounds = getBounds();
		// The component is moved on every paint. With width 20 and decoration it is 16 wide at
		// x+2.
		content.setBounds(bounds.x + inset, bounds.y + inset, bounds.width - 2 * inset, bounds.height - 2 * inset);
	}
}
