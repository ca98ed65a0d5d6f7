package unnamed;

/**
 * A picture: its image, or the rollover image while the mouse is over it; its size is the image's.
 */
public class ImageWidget extends Drawable {
	private final PropertyImage image;
	private final PropertyImage rollover;

	public ImageWidget(int layer, PropertyImage image, PropertyImage rollover, PropertyImage pressed, String value) {
		this(layer, null, image, rollover, pressed, value);
	}

	/**
	 * The rollover image may be null; the pressed image is not shown.
	 */
	public ImageWidget(int layer, String name, PropertyImage image, PropertyImage rollover, PropertyImage pressed,
			String value) {
		super(layer, name);
		this.image = image;
		this.rollover = rollover;
	}

	public int getWidth() {
		// A negative size counts as 0.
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
		// The rollover shows only while the mouse is inside and over this widget, and only when
		// one was given.
		if (ctx.isMouseInside() && contains(ctx.getMouseX(), ctx.getMouseY()) && rollover != null)
			shown = rollover;
		shown.draw(ctx.getGraphics(), 0, 0, ctx.getObserver(shown));
	}
}
