package unnamed;

import java.util.Set;

/**
 * A picture: its image, the rollover image while the mouse is over it and the pressed image while
 * it is pressed there; its size is the image's.
 */
public class ImageWidget extends Drawable {
	private final PropertyImage image;
	private final PropertyImage rollover;
	private final PropertyImage pressed;

	public ImageWidget(int layer, PropertyImage image, PropertyImage rollover, PropertyImage pressed, String value) {
		this(layer, null, image, rollover, pressed, value);
	}

	/**
	 * The rollover and pressed images may be null.
	 */
	public ImageWidget(int layer, String name, PropertyImage image, PropertyImage rollover, PropertyImage pressed,
			String value) {
		super(layer, name);
		this.image = image;
		this.rollover = rollover;
		this.pressed = pressed;
	}

	public int getWidth() {
		return Math.max(0, image.getWidth(getImageObserver()));
	}

	public int getHeight() {
		return Math.max(0, image.getHeight(getImageObserver()));
	}

	/** Nothing reads the value back; SpawnScene keeps the id in the name as well. */
	public void setUserData(Object data) {
	}

	protected void paintItem(PaintContext ctx) {
		PropertyImage shown = image;
		if (ctx.isMouseInside() && contains(ctx.getMouseX(), ctx.getMouseY())) {
			if (ctx.isMousePressed() && pressed != null)
				shown = pressed;
			else if (rollover != null)
				shown = rollover;
		}
		shown.draw(ctx.getGraphics(), 0, 0, ctx.getObserver(shown));
	}

	public void collectResources(Set images) {
		addImage(images, image);
		addImage(images, rollover);
		addImage(images, pressed);
	}
}
