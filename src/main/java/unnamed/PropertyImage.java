/*
 * Wraps an AWT Image under a non-empty name, together with a table of loosely typed properties
 * and, optionally, the encoded bytes the image came from. The properties control drawing (a grid
 * overlay, a horizontal flip, a caption) and a chain of width and height computations.
 * scheduleLoads uses them to queue background tasks on one shared TaskQueue: one picks a single
 * frame out of a multi-frame image, the other converts a single-frame image to grayscale. Volatile
 * flags pass state between drawing callers and those tasks, and isUpdated reports a finished
 * change once. The shared blank and error images mark an instance as not loaded.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

public class PropertyImage {

	/**
	 * Has no image, so getDisplayImage returns defaultImage for it.
	 */
	public static final PropertyImage EMPTY = new PropertyImage(null, StringLookup.get(2128));

	/**
	 * Placeholder images shared by all instances; isLoaded treats both as "not loaded", and
	 * errorImage is drawn once below as a white box with a red border and cross.
	 */
	protected static final BufferedImage blankImage = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
	protected static final BufferedImage errorImage = new BufferedImage(20, 20, BufferedImage.TYPE_4BYTE_ABGR);
	static {
		Graphics2D g2d = (Graphics2D) errorImage.getGraphics();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, 19, 19);
		g2d.setColor(Color.RED);
		g2d.drawRect(0, 0, 19, 19);
		g2d.drawLine(0, 0, 19, 19);
		g2d.drawLine(0, 19, 19, 0);
	}
	/**
	 * Returned by getDisplayImage when there is no image; toggleDebug switches it between the two
	 * placeholders.
	 */
	private static BufferedImage defaultImage = blankImage;

	public static final PropertyImage grayFrame;
	public static final PropertyImage lightGrayFrame;
	static {
		// Each frame image is 1x1, so drawRect(0, 0, 1, 1) colours its single pixel; isDrawable is
		// false for such images.
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, 1, 1);
		grayFrame = PropertyImage.create(img, StringLookup.get(2138));
		img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		g = img.getGraphics();
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(0, 0, 1, 1);
		lightGrayFrame = PropertyImage.create(img, StringLookup.get(2138));
	}

	/**
	 * One queue for every instance, so frame extraction and grayscale conversion run as queued
	 * tasks rather than on the drawing caller's thread.
	 */
	private final static TaskQueue taskQueue = new TaskQueue();

	public static boolean debug = false;

	private Image			image;
	private final Hashtable	properties	= new Hashtable(1);
	private Color			background;
	private TransparentImage	grid;
	/**
	 * 0 means not yet counted; 1 means a single frame, either from the source or after loadFrames
	 * picked one; countImages can also leave -1.
	 */
	private volatile int	frameCount	= 0;

	/**
	 * True once the toolkit has reported a full frame, or once a draw found both dimensions
	 * positive.
	 */
	private boolean	sized	= false;
	/**
	 * Encoded source bytes; the array also serves as the lock for frame counting and frame
	 * extraction.
	 */
	private byte[]	data;
	private String	name;
	private final long			createdTime = System.currentTimeMillis();

	/**
	 * loading and scaling stop scheduleLoads from queuing a second task of the same kind while one
	 * is pending; updated is set by tasks and the observer and cleared by isUpdated.
	 */
	private volatile boolean		loading		= false;
	private volatile boolean		updated		= false;
	private volatile boolean		scaling		= false;

	/**
	 * The name must be non-null and must not equal StringLookup.get(2645); otherwise a
	 * NullPointerException is thrown, as in setName.
	 */
	public PropertyImage(Image img, String name) {
		if (name == null || StringLookup.get(2645).equals(name)) throw new NullPointerException();
		this.name = name;
		setImage(img);
	}

	private final void setImage(Image img) {
		image = img;
		if (image != null) {
			// Only reads the current status: sized is true if a frame or the whole image is
			// already available. The UpdateObserver passed here sets sized and updated when later
			// notifications arrive.
			sized = (Toolkit.getDefaultToolkit().checkImage(image, -1, -1, new UpdateObserver()) & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0;
		}
	}

	public Image getDisplayImage() {
		return image != null ? image : defaultImage;
	}

	public Image getImage() {
		return getDisplayImage();
	}

	public Image getRawImage() {
		return image;
	}

	/**
	 * getWidth(null) gives -1 while unknown, so an image counts as drawable only when it is loaded
	 * and both sides are known and larger than 1 pixel.
	 */
	public boolean isDrawable() {
		return isLoaded() && image.getWidth(null) > 1 && image.getHeight(null) > 1;
	}

	public boolean isLoaded() {
		return image != null && image != blankImage && image != errorImage;
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public Hashtable getProperties() {
		return properties;
	}

	public static PropertyImage create(Image img, String name) {
		return new PropertyImage(img, name);
	}

	public PropertyImage duplicate() {
		return copy(true, true);
	}
	/**
	 * With reload, a fresh Image is built: from the bytes if loadData finds any, else from the
	 * current image's producer if loaded; otherwise a stack trace is printed and the same Image
	 * object is kept. The copy shares the byte array, gets a shallow copy of the properties when
	 * asked, and keeps the frame count.
	 */
	public PropertyImage copy(boolean reload, boolean copyProperties) {
		Image copyImage = image;
		if (reload) {
			boolean wasLoaded = isLoaded();
			loadData();
			if (data != null) {
				if (debug) System.out.println(StringLookup.get(2702) + wasLoaded + StringLookup.get(2725) + name);
				copyImage = Toolkit.getDefaultToolkit().createImage(data);
			} else if (wasLoaded) {
				if (debug) System.out.println(StringLookup.get(2702) + wasLoaded + StringLookup.get(2745) + name);
				copyImage = Toolkit.getDefaultToolkit().createImage(image.getSource());
			} else {
				if (debug) System.out.println(StringLookup.get(2702) + wasLoaded + StringLookup.get(2769) + name);
				new Exception(StringLookup.get(2792)).printStackTrace();
			}
		}
		PropertyImage copy = new PropertyImage(copyImage, name);
		copy.data = data;
		if (copyProperties) copy.properties.putAll(properties);
		copy.frameCount = frameCount;
		return copy;
	}

	public String getString(String key) {
		return getStringOr(key, null);
	}

	public String getStringOr(String key, String defaultValue) {
		Object result = properties.get(key);
		// The stored value is replaced by its text, so an Integer 5 becomes "5"; getIntOr later
		// parses it back and stores an Integer again.
		if (result != null) properties.put(key, result = result.toString());
		return result != null ? (String) result : defaultValue;
	}

	public int getInt(String key) {
		return getIntOr(key, 0);
	}

	/**
	 * A non-Number value is parsed from its text and cached as an Integer, so "12" becomes 12.
	 * Text that doesn't parse, such as "abc", yields defaultValue and stays stored unchanged.
	 */
	public int getIntOr(String key, int defaultValue) {
		Object result = properties.get(key);
		if (result != null) {
			int resultInt;
			try {
				if (!(result instanceof Number)) {
					result = new Integer(result.toString());
					properties.put(key, result);
				}
				resultInt = ((Number) result).intValue();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
			return resultInt;
		} else {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key) {
		return getBooleanOr(key, false);
	}
	/**
	 * A Boolean is used as is, a Number is true when above 0, and text is true only if it equals
	 * StringLookup.get(2697) ignoring case. Any other type is parsed through getIntOr, with
	 * Integer.MIN_VALUE marking a failed parse.
	 */
	public boolean getBooleanOr(String key, boolean defaultValue) {
		Object result = properties.get(key);
		if (result != null) {
			if (result instanceof Boolean) return ((Boolean) result).booleanValue();
			else if (result instanceof Number) return ((Number) result).intValue() > 0;
			else if (result instanceof String) return StringLookup.get(2697).equalsIgnoreCase((String) result);
			int intResult = getIntOr(key, Integer.MIN_VALUE);
			if (intResult != Integer.MIN_VALUE) return intResult > 0;
		}
		return defaultValue;
	}

	public int getWidth(ImageObserver obs) {
		traceObserver(obs);
		return image == null ? 0 : image.getWidth(obs);
	}

	private final void traceObserver(ImageObserver obs) {
		if (AppContext.traceObservers && obs instanceof TrackingObserver) new Exception(StringLookup.get(2663)).printStackTrace();
	}

	public int getHeight(ImageObserver obs) {
		traceObserver(obs);
		return image == null ? 0 : image.getHeight(obs);
	}

	/**
	 * Compares identity after unwrapping; two instances without an image both unwrap to
	 * defaultImage and therefore count as the same.
	 */
	public static boolean sameImage(Object a, Object b) {
		if (a == b) return true;
		if (null == a || null == b) return false;
		if (a instanceof PropertyImage) a = ((PropertyImage) a).getDisplayImage();
		if (b instanceof PropertyImage) b = ((PropertyImage) b).getDisplayImage();
		return a == b;
	}

	public void setInt(String name, int value) {
		properties.put(name, new Integer(value));
	}

	/**
	 * Apply any defined properties.
	 */
	public void applyProperties() {
		// The grid property both sets the fill colour and builds the cell mask that drawImage
		// uses.
		String gridString = getStringOr(StringLookup.get(2650), null);
		if (gridString != null) {
			background = AppContext.decodeColor(gridString);
			grid = ImageCache.wrapImage(this);
		}
		scheduleLoads();
	}

	/**
	 * Uses the natural size; while it is unknown, getWidth returns a non-positive value and
	 * drawImage does nothing.
	 */
	public void draw(Graphics g, int x, int y, ImageObserver obs) {
		drawScaled(g, x, y, getWidth(obs), getHeight(obs), obs);
	}

	public boolean drawScaled(Graphics g, int x, int y, int w, int h, ImageObserver obs) {
		return drawImage(g, x, y, w, h, obs, false);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null || StringLookup.get(2645).equals(name)) throw new NullPointerException();
		this.name = name;
	}

	/**
	 * Draws in layers: the grid fill first, then the image (mirrored if flipping is on), then the
	 * caption on top. Each call also schedules any pending background work. The result is what
	 * Graphics.drawImage reported.
	 */
	public boolean drawImage(Graphics g, int x, int y, int w, int h, ImageObserver obs, boolean loop) {
		traceObserver(obs);
		if (w <= 0 || h <= 0) return false;
		boolean result = true;
		if (!sized && getWidth(obs) > 0 && getHeight(obs) > 0) sized = true;
		scheduleLoads();
		if (background != null && grid != null) {
			g.setColor(background);
			drawGrid(g, x, y, w, h);
		}

		boolean flip = AppContext.flipImages && getBoolean(StringLookup.get(2513));
		if (flip) {
			// With AppContext.scale negating x, the translation by 2x+w maps a point px to
			// 2x+w-px, mirroring the image inside its own box. Example: x=10, w=30 gives a
			// translation of 50, so edge 10 lands at 40 and edge 40 at 10. Both steps are undone
			// in reverse order.
			g.translate((x << 1) + w, 0);
			AppContext.scale(g, -1, 1);
		}
		result = g.drawImage(image, x, y, w, h, obs);
		if (flip) {
			AppContext.scale(g, -1, 1);
			g.translate(-((x << 1) + w), 0);
		}
		// The caption is centred on the box, shifted 4 pixels down, and the caller's font is
		// restored afterwards.
		String caption = getString(StringLookup.get(2520));
		if (caption != null) {
			Font f = g.getFont();
			g.setFont(CodeViewPanel.defaultFont(true, false, 11));
			ColorUtil.drawText((Graphics2D) g, 1, caption, x + (w + 1) / 2, y + (h + 1) / 2 + 4, 1, 11, false, false, Color.WHITE, Color.BLACK);
			g.setFont(f);
		}
		return result;
	}

	/**
	 * Scans the cells row by row and fills each horizontal run of set cells as one rectangle. A
	 * run ends when a clear cell or the end of a row is reached. The finally block restores the
	 * translation even if drawing throws.
	 */
	private final void drawGrid(Graphics g, int x, int y, int w, int h) {
		g.translate(x, y);
		try {
			// linestart is the first column of the open run, or -1 when none is open.
			TransparentImage grid = this.grid;
			int col = 0, row = 0;
			int columns = grid.getColumns(), cellCount = grid.getCellCount();
			int linestart = -1;
			for (int i = 0; i < cellCount; i++) {
				if (grid.isCellSet(i)) {
					if (linestart < 0) linestart = col;
				} else {
					linestart = fillRun(g, col, row, linestart, w, h);
				}
				col++;
				if (col >= columns) {
					// At the end of a row col equals columns, so the run is closed at the right
					// edge.
					linestart = fillRun(g, col, row, linestart, w, h);
					col = 0;
					row++;
				}
			}
		} finally {
			g.translate(-x, -y);
		}
	}

	/**
	 * Fills columns linestart up to col (exclusive) of the given row and returns -1 to close the
	 * run. Edges are scaled with integer division, so neighbouring cells share borders without
	 * gaps. Example: 3 rows over h=100 gives row bands 0-33, 33-66 and 66-100.
	 */
	private final int fillRun(Graphics g, int col, int row, int linestart, int w, int h) {
		if (linestart >= 0) {
			int top = row * h / grid.getRows(), bottom = (row + 1) * h / grid.getRows();
			int leftEdge = linestart * w / grid.getColumns();
			g.fillRect(leftEdge, top, col * w / grid.getColumns() - leftEdge, bottom - top);
			linestart = -1;
		}
		return linestart;
	}

	/**
	 * Compute a display size from a base size and a maximum size.
	 * 
	 * @param baseXY
	 *            base size
	 * @param maxXY
	 *            maximum size
	 * @return final size
	 */
	public int computeSize(int baseXY, int maxXY) {
		// Without the size property the base size is used. A plain integer is taken as is, and a
		// negative one counts back from the maximum: -10 with max 200 gives 190, clamped at 0. A
		// value ending in the StringLookup.get(2511) suffix scales the maximum: a leading 50 with
		// max 300 gives 150. An unparsable value falls back to the base size.
		int result;
		String rXY = getStringOr(StringLookup.get(2508), null);
		if (rXY != null) {
			if (!rXY.endsWith(StringLookup.get(2511))) {
				result = getIntOr(StringLookup.get(2508), baseXY);
				if (result < 0) result += maxXY;
				if (result < 0) result = 0;
			} else {
				try {
					result = (Integer.parseInt(rXY.substring(0, rXY.length() - 1)) * maxXY) / 100;
				} catch (NumberFormatException e) {
					result = baseXY;
				}
			}
		} else result = baseXY;
		return result;
	}

	/**
	 * Int size property, or the given default.
	 */
	public int getSize(int defaultSize) {
		return getIntOr(StringLookup.get(2505), defaultSize);
	}

	/** Get scaled width / height. */

	public int scale(ImageObserver obs, int maxXY) {
		return applyScaleX(computeSize(getWidth(obs), maxXY));
	}
	private final int applyScaleX(int px) {
		// Multiplies by a factor in hundredths and rounds to nearest. Example: px 33 with factor
		// 150 gives (4950 + 50) / 100 = 50; the default of 100 leaves px unchanged.
		return (px * getIntOr(StringLookup.get(2498), 100) + 50) / 100;
	}
	public int scaledHeight(ImageObserver obs) {
		return applyScaleY(getSize(getHeight(obs)));
	}
	private final int applyScaleY(int px) {
		return (px * getIntOr(StringLookup.get(2491), 100) + 50) / 100;
	}

	public int getWidthFor(ImageObserver obs, int maxWidth) {
		// A specific width property beats the shared one (2481), which in turn beats the value
		// computed from the image width.
		return getIntOr(StringLookup.get(2489), getIntOr(StringLookup.get(2481), scale(obs, maxWidth)));
	}
	public int getScaledHeight(ImageObserver obs) {
		return getIntOr(StringLookup.get(2479), getIntOr(StringLookup.get(2481), scaledHeight(obs)));
	}
	public int getFinalWidth(ImageObserver obs, int maxWidth) {
		// An explicit final value wins. Otherwise the width from getWidthFor goes through
		// computeSize once more against the same maximum.
		return getIntOr(StringLookup.get(2472), computeSize(getWidthFor(obs, maxWidth), maxWidth));
	}
	public int getFinalHeight(ImageObserver obs) {
		return getIntOr(StringLookup.get(2465), getSize(getScaledHeight(obs)));
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	/**
	 * When no bytes were set, they are taken from the image's producer if it is a
	 * MultiConsumerImageProducer, and then kept.
	 */
	public byte[] loadData() {
		if (data == null && image != null) {
			ImageProducer source = image.getSource();
			if (source instanceof MultiConsumerImageProducer) {
				data = ((MultiConsumerImageProducer) source).getImageBytes();
			}
		}
		return data;
	}

	public int getFrameCount() {
		return countFrames();
	}
	/**
	 * Count number of frames. May return -1 if format is not supported or data was not successfully loaded.
	 * 
	 * @return number of frames, 0 if loading
	 */
	public int countFrames() {
		long debugStart = System.currentTimeMillis();
		// The check is repeated under the data lock so only one thread runs countImages. A count
		// of -1 is kept as well, and 0 comes back when there are no bytes.
		if (frameCount == 0 && data != null) {
			synchronized (data) {
				if (frameCount == 0) {
					frameCount = countImages(data);
					if (debug) System.out.println(StringLookup.get(2435) + name + StringLookup.get(2452) + frameCount + StringLookup.get(2458)
							+ (System.currentTimeMillis() - debugStart) + StringLookup.get(2461));
				}
			}
		}
		return frameCount;
	}

	/**
	 * Uses the first reader that accepts the stream. getNumImages(true) may read the whole stream
	 * to count. Returns -1 if no reader matches or an IOException occurs; the reader and stream
	 * are released in finally.
	 */
	public static int countImages(byte[] src) {
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(src));
			ImageReader ir = null;
			try {
				Iterator irs = ImageIO.getImageReaders(iis);
				if (!irs.hasNext()) return -1;
				ir = (ImageReader) irs.next();
				ir.setInput(iis);
				return ir.getNumImages(true);
			} finally {
				if (ir != null) ir.dispose();
				iis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void scheduleLoads() {
		// Frame extraction is queued only if there are bytes, a frame property is set and the
		// image isn't already down to one frame. The flag is set before queuing, so repeated draws
		// don't add duplicates.
		if (!loading && frameCount != 1 && data != null && hasProperty(StringLookup.get(2291))) {
			if (debug) System.out.println(StringLookup.get(2393) + name);
			loading = true;
			taskQueue.add(new DelayedTask(0, new Runnable() {
				public void run() {
					loadFrames();
					updated = true;
					loading = false;
				}
			}));
		}
		// Grayscale conversion is queued only once the image is loaded and has not yet been marked
		// as converted (2384).
		if (!scaling && hasProperty(StringLookup.get(2379)) && !hasProperty(StringLookup.get(2384)) && isLoaded()) {
			if (debug) System.out.println(StringLookup.get(2413) + name);
			scaling = true;
			taskQueue.add(new DelayedTask(0, new Runnable() {
				public void run() {
					rescaleImage();
					updated = true;
					scaling = false;
				}
			}));
		}
	}

	/**
	 * Synchronized and rechecks the marker, because loadFrames may already have converted the
	 * image.
	 */
	private final synchronized void rescaleImage() {
		if (hasProperty(StringLookup.get(2379)) && !hasProperty(StringLookup.get(2384))) {
			image = scaleImage(image);
		}
	}

	private final Image scaleImage(Image img) {
		// Only a single-frame image is converted; with no bytes the count is 0, so the image is
		// returned unchanged. Sizes of 1 pixel or unknown (-1) are skipped as well.
		if (getFrameCount() != 1) return img;
		int width = img.getWidth(null), height = img.getHeight(null);
		if (width <= 1 || height <= 1) return img;
		// The marker is set before conversion, so neither rescaleImage nor a new scheduleLoads
		// call converts the same image twice.
		properties.put(StringLookup.get(2384), 1);
		BufferedImage compatibleImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		Graphics2D g2d = compatibleImage.createGraphics();
		g2d.drawImage(img, 0, 0, null);
		g2d.dispose();

		// The image is first drawn into a translucent screen-compatible BufferedImage, because
		// ColorConvertOp needs a BufferedImage; the converted copy is returned.
		ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		return op.filter(compatibleImage, null);
	}

	/**
	 * Holds the data lock so that no other thread counts or extracts at the same time. After
	 * reading one frame it sets frameCount to 1, which stops scheduleLoads from queuing it again.
	 */
	private final void loadFrames() {
		if (frameCount == 1 || data == null) return;
		synchronized (data) {
			ImageInputStream iis = null;
			if (frameCount != 1) try {
				iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
				Iterator irs = ImageIO.getImageReaders(iis);
				while (irs.hasNext()) {
					ImageReader ir = (ImageReader) irs.next();
					try {
						ir.setInput(iis);
						frameCount = ir.getNumImages(true);
						if (frameCount > 1) {
							int frame;
							String frameSpec = getString(StringLookup.get(2291));
							if (frameSpec.matches(StringLookup.get(2298))) {
								// A percentage spec selects a frame relative to the count: 10
								// frames and a leading 25 give (int)(10 * 25 / 100f) = 2. Other
								// specs are read as an index, and either result is clamped to
								// 0..frameCount-1.
								int percent = Integer.parseInt(frameSpec.substring(0, frameSpec.length() - 1));
								frame = (int) (frameCount * percent / 100.f);
							} else frame = getIntOr(StringLookup.get(2291), 0);
							if (frame >= frameCount) frame = frameCount - 1;
							else if (frame < 0) frame = 0;
							int firstWidth = ir.getWidth(0), firstHeight = ir.getHeight(0);
							int frameWidth = ir.getWidth(frame);
							// A frame smaller than the first one can't be shown alone. For the
							// disposal method named by StringLookup.get(2306), frames 0 to the
							// target are drawn at their offsets onto a canvas the size of the
							// first frame. Any other disposal method falls back to frame 0 with a
							// warning.
							if (firstHeight != ir.getHeight(frame) || firstWidth != frameWidth) {
								FrameMetadata frameMetadata = readFrameMetadata(ir.getImageMetadata(frame));
								if (StringLookup.get(2306).equals(frameMetadata.disposal)) {
									image = new BufferedImage(firstWidth, firstHeight, BufferedImage.TYPE_INT_ARGB);
									Graphics2D g2d = (Graphics2D) image.getGraphics();
									for (int i = 0; i <= frame; i++) {
										FrameMetadata stepMetadata = readFrameMetadata(ir.getImageMetadata(i));
										if (StringLookup.get(2306).equals(stepMetadata.disposal)) g2d.drawImage(ir.read(i), null, stepMetadata.offsetX, stepMetadata.offsetY);
										else if (StringLookup.get(2319).equals(stepMetadata.disposal)) g2d.drawImage(ir.read(i), null, stepMetadata.offsetX, stepMetadata.offsetY);
										else AppContext.warn(StringLookup.get(2344) + getName() + StringLookup.get(2375) + stepMetadata.disposal);
									}
									g2d.dispose();
								} else {
									image = ir.read(0);
									AppContext.warn(StringLookup.get(2344) + getName() + StringLookup.get(2375) + frameMetadata.disposal);
								}
							} else image = ir.read(frame);
							if (image == null) throw new NullPointerException();
							// A single frame is left, so later calls and scheduleLoads skip
							// extraction.
							frameCount = 1;
						}
					} finally {
						ir.dispose();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (iis != null) iis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Conversion runs here too when requested, so it sees the extracted frame rather than
			// the original.
			if (hasProperty(StringLookup.get(2379))) image = scaleImage(image);
		}
	}

	private final static class FrameMetadata {
		String	disposal	= StringLookup.get(2832);
		int		offsetX		= 0, offsetY = 0;
	}
	/**
	 * Reads only the top-level children of the metadata tree in the format named by
	 * StringLookup.get(2173). One child gives the disposal method and another gives both offsets.
	 * Fields keep their defaults when a child is missing.
	 */
	private final FrameMetadata readFrameMetadata(IIOMetadata metadata) {
		FrameMetadata result = new FrameMetadata();
		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(StringLookup.get(2173));
		NodeList children = root.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			IIOMetadataNode node = (IIOMetadataNode) children.item(i);
			if (node.getNodeName().equals(StringLookup.get(2201))) {
				result.disposal = node.getAttribute(StringLookup.get(2225));
			} else if (node.getNodeName().equals(StringLookup.get(2240))) {
				result.offsetX = Integer.parseInt(node.getAttribute(StringLookup.get(2256)));
				result.offsetY = Integer.parseInt(node.getAttribute(StringLookup.get(2274)));
			}
		}
		return result;
	}
	public boolean isSized() {
		return sized;
	}

	/**
	 * True once after the pixels arrived or were converted since the last call.
	 */
	public boolean isUpdated() {
		// The flag is read and then cleared, so each finished change is reported to one caller
		// only.
		boolean result = updated;
		updated = false;
		return result;
	}

	/**
	 * Takes over the other image and its bytes and recomputes sized; properties and frameCount are
	 * not copied.
	 */
	public void copyFrom(PropertyImage other) {
		this.data = other.data;
		setImage(other.image);
	}

	public static boolean toggleDebug() {
		debug = !debug;
		// In debug mode a missing image shows as the red-cross error image instead of a blank
		// pixel.
		defaultImage = debug ? errorImage : blankImage;
		return debug;
	}

	public String toString() {
		return StringLookup.get(2149) + name + StringLookup.get(2157) + getWidth(null) + StringLookup.get(2160) + getHeight(null) + StringLookup.get(2162) + sized + StringLookup.get(2171);
	}

	public long getCreatedTime() {
		return createdTime;
	}

	private final class UpdateObserver implements ImageObserver {
	    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) sized = updated = true;
	    	// Returning false once a frame, the full image, an error or an abort arrives tells AWT
	    	// to stop sending updates to this observer.
	    	return (infoflags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0;
	    }
    }
}
