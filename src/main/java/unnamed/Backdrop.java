package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Set;

/**
 * A skin: a named image painted over a box. The image is cut in three by three parts; corners keep
 * their size, edges and centre stretch, and the parts mask (bit 0 top left ... bit 8 bottom right)
 * says which parts are painted. A parsed skin also carries a link, a cursor, a pressed skin and
 * other properties.
 */
public class Backdrop {
	private static final String IMAGE = "image";
	private static final String PARTS = "parts";
	private static final String LINK = "link";
	private static final String CURSOR = "cursor";
	private static final String CLICKABLE = "clickable";
	private static final String PRESSED = "pressed";
	private static final String KEEP_COLOR = "keepColor";

	private static Context imageSource;

	/**
	 * Sets where skin images are looked up by name; call once at start.
	 */
	public static void setImageSource(Context source) {
		imageSource = source;
	}

	/** Paints the box outline as well, to see where the skin lies. */
	public boolean debug = false;

	private final Hashtable properties;
	private String imageName;
	private int parts;
	private PropertyImage image;

	private Backdrop(Hashtable properties, String imageName) {
		this.properties = properties;
		this.imageName = imageName;
		// The default 511 has all nine bits set, so every part is painted.
		this.parts = getInt(PARTS, 511);
	}

	public static Backdrop create(String imageName, int parts, String spec) {
		Backdrop backdrop = parse(spec);
		backdrop.imageName = imageName;
		backdrop.parts = parts;
		return backdrop;
	}

	/**
	 * Reads a skin from a property table in the program's table markup.
	 */
	public static Backdrop parse(String spec) {
		Hashtable properties = AppContext.parseTable(spec);
		Object name = properties.get(IMAGE);
		return new Backdrop(properties, name == null ? null : name.toString());
	}

	/**
	 * A colour from its text, as CodeViewPanel.parseColor reads it.
	 */
	public static Color decode(String color) {
		return CodeViewPanel.parseColor(color);
	}

	public int getInt(String key, int defaultValue) {
		return RowSpec.intOf(properties.get(key), defaultValue);
	}

	/**
	 * A flag is on when its key is there, with no value or a value other than 0.
	 */
	private final boolean getBoolean(String key) {
		return properties.containsKey(key) && getInt(key, 1) != 0;
	}

	public String getLink() {
		Object link = properties.get(LINK);
		return link == null ? null : link.toString();
	}

	public int getCursorType() {
		// A cursor key wins; otherwise clickable or linked skins get the hand cursor.
		return getInt(CURSOR, isClickable() || getLink() != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR);
	}

	public boolean isClickable() {
		// A pressed image alone makes the skin clickable, even without the clickable flag.
		return getBoolean(CLICKABLE) || properties.containsKey(PRESSED);
	}

	/**
	 * The skin to paint while the box is pressed: the same properties with the pressed image, or
	 * this skin when there is none.
	 */
	public Backdrop pressed() {
		Object pressedImage = properties.get(PRESSED);
		if (pressedImage == null) {
			return this;
		}
		// This shares the same property table, so link, cursor and flags stay the same as on this
		// skin.
		Backdrop pressed = new Backdrop(properties, pressedImage.toString());
		// The parts are copied because the constructor reads them from the properties, and
		// create() may have set them apart from the properties.
		pressed.parts = parts;
		return pressed;
	}

	public boolean keepsColor() {
		return getBoolean(KEEP_COLOR);
	}

	private final PropertyImage getImage() {
		// The image is looked up once. A null result is tried again on the next call, including
		// when no source was set yet.
		if (image == null && imageName != null && imageSource != null) {
			image = imageSource.getImage(imageName);
		}
		return image;
	}

	/**
	 * Paints the skin over the box x, y, w, h; hints, when they are RenderingHints, are used for
	 * the stretching.
	 */
	public void paint(Graphics g, int x, int y, int w, int h, ImageObserver observer, Object hints) {
		PropertyImage skin = getImage();
		if (skin != null && w > 0 && h > 0) {
			// Paint on a copy so the added hints never reach the caller's graphics.
			Graphics graphics = g.create();
			if (hints instanceof RenderingHints && graphics instanceof Graphics2D) {
				((Graphics2D) graphics).addRenderingHints((RenderingHints) hints);
			}
			Image img = skin.getDisplayImage();
			int iw = skin.getWidth(observer);
			int ih = skin.getHeight(observer);
			// The size is -1 while the image loads, and then nothing is painted. The observer is
			// told when it is ready.
			if (iw > 0 && ih > 0) {
				// corners keep their size but never take more than half the box
				int cw = Math.min(iw / 3, w / 2);
				int ch = Math.min(ih / 3, h / 2);
				// For example, with iw 30 the source cuts are 0, 10, 20, 30. With w 100, cw is 10
				// and the target cuts are x, x+10, x+90, x+100. With w 12, cw drops to 6.
				int[] sx = { 0, iw / 3, iw - iw / 3, iw };
				int[] sy = { 0, ih / 3, ih - ih / 3, ih };
				int[] dx = { x, x + cw, x + w - cw, x + w };
				int[] dy = { y, y + ch, y + h - ch, y + h };
				for (int part = 0; part < 9; part++) {
					if ((parts & (1 << part)) != 0) {
						int col = part % 3;
						int row = part / 3;
						// Part 4 is the centre. Parts 0 to 2 are the top row, left to right.
						graphics.drawImage(img, dx[col], dy[row], dx[col + 1], dy[row + 1], sx[col], sy[row], sx[col + 1], sy[row + 1],
								observer);
					}
				}
			}
			graphics.dispose();
		}
		if (debug) {
			g.setColor(Color.MAGENTA);
			// The -1 keeps the outline inside the box.
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	public void paint(Graphics g, Rectangle bounds, ImageObserver observer) {
		paint(g, bounds.x, bounds.y, bounds.width, bounds.height, observer, null);
	}

	public void collectResources(Set images) {
		Drawable.addImage(images, getImage());
	}
}
