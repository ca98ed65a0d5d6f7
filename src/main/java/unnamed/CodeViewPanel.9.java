package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Code view panel.
 * </p>
 */
public class CodeViewPanel extends Panel implements ComponentListener,
		AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
		ImageCollector, PropertyChangeListener {

	private static final Object lock = StringLookup.get(30278);

	public DataSource document = null;

	public Board canvas = null;

	private PropertyImage backgroundImage = null;

	private Layout layout;

	public final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(
			this);

	private int mode2 = 0;
	private PropertyImage firstImage = null;
	private PropertyImage disabledImage = null;
	private String title = null;
	private String statusText = null;

	private boolean dirty = false;
	private Rectangle bounds = null;
	private Rectangle bounds2 = null;

	public Color highlightColor = null;
	private String label;

	private int width;
	private int height;
	private Color background3 = new Color(192, 192, 192);
	private Color selectionColor = new Color(49, 106, 197);
	private Color borderColor2 = new Color(28, 81, 128);
	private Color okColor = new Color(33, 161, 33);
	private Color disabledColor = new Color(210, 210, 210);
	private Color lightColor = new Color(255, 255, 255);
	private int selectedIndex = -1;
	public String fontName = StringLookup.get(12109);
	public int fontSize;
	private int minWidth = 1;
	private static Toolkit toolkit = Toolkit.getDefaultToolkit();
	public static int defaultBufferSize = 20000;

	/**
	 * Sentinel string; a label identical ("==") to it marks a cell that is
	 * selected by tag.
	 */
	private static final String blankText8 = newEmptyString();

	/**
	 * Sentinel string; a label identical ("==") to it marks a row that is
	 * focused by tag.
	 */
	private static final String blankText9 = newEmptyString();

	private AppContext logger = null;

	private Frame frame = null;

	public String caption = null;

	/**
	 * The component in which the data area of the code view is drawn.
	 */
	public class Board extends Container implements Paintable, Scrollable,
			Selectable {

		private LineLayout headerBlock;

		private LineLayout bodyBlock;

		private Hashtable cache;

		private int anchorRow = -1;

		private int baseLine = -1;

		private int viewHeight = -1;

		private int cachedLine = -1;

		private int cachedColumn = -1;

		private int dragRow = -1;

		private int anchorIndex = -1;

		/**
		 * The image buffer for this panel.
		 */
		private Image buffer = null;

		/**
		 * The graphics context for the image buffer for this panel.
		 */
		private Graphics2D bufferGraphics = null;

		/**
		 * The focusable entries of this panel, keyed by index.
		 */
		private Hashtable entries = new Hashtable();

		private Hashtable fontCache = new Hashtable();

		private Object monitor = new Object();

		private Component focusComponent;

		private boolean wrapping;

		private volatile int generation = 0;

		/**
		 * Set when a scroll has been requested to keep the anchored line
		 * visible.
		 */
		private volatile boolean closed = false;

		private Painter listener;

		/**
		 * Layout tables for a block of lines and their cells.
		 */
		private class LineLayout {

			private int columnCapacity = 3;

			private int marginLeft = 3;

			private int columnCount = 0;

			private int rowCount = 0;

			private byte alignment = (byte) 0;

			/**
			 * Horizontal alignment of each row, used by alignedOffset().
			 */
			private byte[] alignments;

			private int[][] cellMetrics;

			private int[] heights;

			private int[] widths;

			private short[] styleIds;

			private short[] cellFlags;

			private String[] labels;

			private byte[] flags;

			private int anchorRow = -1;

			private int breakCol = -1;

			private int alignMode = 0;

			private Font[] fonts;

			private Color[] colors;

			private Hashtable byValue = new Hashtable();

			private int endColumn;

			private int leftMargin = 0;

			private int pendingEnd = 0;

			private int bottomPad = 0;

			private int gap = 0;

			private Vector overflowRows = new Vector(10);

			/**
			 * Vertical scroll offset subtracted from line positions.
			 */
			private int rowCursor = 0;

			/**
			 * The row for which progressBuckets was last computed, or -1.
			 */
			private int cachedRow = -1;

			private short focusStyle = -1;

			private short[] progressBuckets = new short[1000];

			/**
			 * Carries out the command attached to a cell.
			 */
			private final void runCommand(boolean preferAlt, int index,
					String command, boolean flagA, boolean flagB, boolean flagC) {
				String[] parts = parseTagParts(command, true);
				String text = parts[1];
				// The third part replaces the second only when it is present and the alternate is
				// not preferred.
				if (parts.length >= 3 && parts[2] != null && !preferAlt) {
					text = parts[2];
				}
				String decoded = encodeText(text);

				// A command with this prefix does nothing further, not even the frame and property
				// side effects below.
				if (decoded.startsWith(StringLookup.get(31382))) {
					return;
				}
				// The prefix is removed before matching. If no cell matches, the command falls
				// through to the generic handling.
				if (decoded.startsWith(StringLookup.get(31654))
						&& selectByTag(decoded
								.substring(StringLookup
										.get(31654).length()))) {
					return;
				}
				// The command is dispatched only when it differs from the query already shown at
				// this index.
				if (!isSameQuery(decoded, index)) {
					if (decoded.startsWith(StringLookup.get(2079))) {
						if (!dispatchAction(decoded, flagA,
								flagB, flagC)) {
							// The query is reset only when dispatch reports that it was not
							// handled.
							resetQuery();
						}
					} else if (decoded.startsWith(StringLookup.get(31662))
							&& decoded.endsWith(StringLookup.get(2160))) {
						// The trailing character removed here is the one-character suffix tested
						// by endsWith.
						String target = decoded.substring(StringLookup
								.get(31662)
								.length(), decoded.length() - 1);
						logger.invoke(target);
					} else if (decoded.length() > 0) {
						// Text without either known prefix gets the first prefix added before it
						// is opened.
						if (!decoded.startsWith(StringLookup.get(6164))
								&& !decoded.startsWith(StringLookup.get(20807))) {
							decoded = StringLookup.get(6164) + decoded;
						}
						logger.open(decoded, StringLookup.get(31392));
						logger.report(StringLookup.get(19523)
								+ AppContext.separator + decoded);
					}
				}

				// These kind checks run on the raw command, after the text has been handled, and
				// are independent of one another.
				if (isKindBorC(command)) {
					if (frame != null) {
						frame.dispose();
					}
				}
				if (isKindP(command)) {

					// The FALSE to TRUE values guarantee that an event fires, because
					// PropertyChangeSupport skips equal old and new values.
					propertyChanges.firePropertyChange(StringLookup.get(3479),
							Boolean.FALSE, Boolean.TRUE);
				}
				if (isKindR(command)) {
					if (frame instanceof FrameWindow) {
						FrameWindow.restore((FrameWindow) frame);
					}
				}
			}

			/**
			 * Selects the cell or focuses the row named by a tag.
			 *
			 * @return true if a matching cell was found
			 */
			public boolean selectByTag(String tag) {

				// Parse out the kind and index.
				String kind = null;
				int index = -1;
				try {
					if (tag.startsWith(StringLookup.get(18370))) {
						index = Integer
								.parseInt(tag.substring(StringLookup
										.get(18370)
										.length()));
						// The kind holds the sentinel instance so the loop below can match labels
						// by reference.
						kind = blankText8;
					} else if (tag.startsWith(StringLookup.get(31590))) {
						index = Integer
								.parseInt(tag.substring(StringLookup
										.get(31590)
										.length()));
						kind = blankText9;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if (kind != null) {
					for (int cell = 0; cell < cellFlags.length; cell++) {
						// Identity comparison is intended here: only labels that are the sentinel
						// instances themselves match, not equal strings.
						if ((labels[cell] == kind)
								&& ((colorToInt(colors[cell])) == index)) {
							if (AppContext.debug) {
								AppContext.log(StringLookup.get(31600) + tag);
							}
							if (kind == blankText8) {
								select(index, cellFlags[cell], false);
								return true;
							} else if (kind == blankText9) {
								focusRow(index);
								return true;
							}
						}
					}
				}
				// This is reached both for unknown prefixes and for tags that match no cell.
				AppContext.log(StringLookup.get(31619) + tag);
				return false;
			}

			/**
			 * Sets the entry with the specified index to be the current one
			 * and requests focus.
			 */
			private final void focusRow(int row) {
				CodeViewPanel.this.selectedIndex = row;
				Board.this.requestFocus();
			}

			/**
			 * Sets the entry following the current index to be the current
			 * one.
			 */
			private final void focusNext() {
				// Find the smallest and next larger keys.
				int first = -1;
				int next = -1;
				int current = CodeViewPanel.this.selectedIndex;
				for (Enumeration enumeration = Board.this.entries.keys(); enumeration
						.hasMoreElements();) {
					// Keys are boxed Integer values, so the cast unboxes them. Any other key type
					// would throw ClassCastException here.
					int intValue = (Integer) enumeration.nextElement();
					if (intValue > current) {
						// This keeps the smallest key greater than the current index. For keys {2,
						// 5, 9} and current 5, next becomes 9.
						next = next == -1 || next > intValue ? intValue : next;
					}
					first = first == -1 || first > intValue ? intValue : first;
				}

				// Proceed to next key, or with the smallest key if none exists.
				focusRow(next < 0 ? first : next);
			}

			/**
			 * Sets the entry preceding the current index to be the current
			 * one.
			 */
			private final void focusPrevious() {
				// Find the largest and next smaller keys.
				int last = -1;
				int prev = -1;
				int current = CodeViewPanel.this.selectedIndex;
				for (Enumeration enumeration = Board.this.entries.keys(); enumeration
						.hasMoreElements();) {
					int intValue = (Integer) enumeration.nextElement();
					if (intValue < current) {
						// Starting from -1 with Math.max is only correct because keys are taken to
						// be non-negative. A negative key would never be chosen.
						prev = Math.max(prev, intValue);
					}
					last = Math.max(last, intValue);
				}

				// Proceed to prior key, or with the largest key if none exists.
				focusRow(prev < 0 ? last : prev);
			}

			/**
			 * Start position of a cell plus its width, relative to the
			 * line's own position.
			 */
			private final int cellLeft(int row, int line) {
				int base = heights[line];
				return cellStart(row, line)
						+ cellMetrics[2][row] - base;
			}

			/**
			 * Column offset of a line plus the aligned offset of the row.
			 */
			private final int cellStart(int row, int line) {
				return columnOffset(line, row)
						+ alignedOffset(row, line);
			}

			/**
			 * Tests whether the given line is the first one of the row.
			 */
			private final boolean isLineStart(int row, int line) {
				// A line starts a row when the row's first line index, in table 1, equals that
				// line.
				return cellMetrics[1][line] == row;
			}

			/**
			 * Tests whether the given line is the last one of the row.
			 */
			private final boolean isLineEnd(int row, int line) {
				// The last row always ends at the current line.
				if (row >= rowCount - 1) {
					return true;
				} else if (line == columnCount) {
					return false;
				} else {
					// The line ends the row when the next line's start entry does not go past the
					// following row.
					return cellMetrics[1][line + 1] <= (row + 1);
				}
			}

			/**
			 * <p>
			 * Returns the relative position (0 to 1000) of a line within its
			 * row.
			 * </p>
			 */
			private final int progressAt(int row, int col) {
				int start = cellMetrics[1][row];
				int end = rowCount;
				if (row < columnCount) {
					end = cellMetrics[1][row + 1];
				}

				// Recount the positions when the row changes.
				if (cachedRow != row) {
					cachedRow = row;
					focusStyle = 0;
					for (int k = start; k < end; k++) {
						progressBuckets[k - start] = focusStyle;
						if (labels[k] != null
								&& labels[k].endsWith(StringLookup.get(3141))
								&& k < end - 1) {
							// A separator on the row's final line does not add a step, so the last
							// step reaches 1000.
							focusStyle++;
						}
					}
				}
				if (focusStyle > 0 && col >= start && col < end) {
					// Example: with 4 steps, a line in bucket 2 returns 1000 * 2 / 4 = 500.
					return (1000 * progressBuckets[col - start] / focusStyle);
				} else {
					return 0;
				}
			}

			/**
			 * <p>
			 * Gets the horizontal offset of a cell's content according to
			 * the row's alignment.
			 * </p>
			 */
			private final int alignedOffset(int row, int line) {
				int width = getRecordAt(cellMetrics[4][row]);
				try {
					switch (alignments[row]) {
					case 0: // Left
						return 0;
					case 1: // Right
						int offset = width - cellMetrics[2][row]
								- CodeViewPanel.this.fontSize;
						if (isWrapped(line, 2)) {
							// For wrapped lines the right-aligned offset is clamped at 0 so text
							// does not start left of the cell.
							return offset < 0 ? 0 : offset;
						} else {
							return offset;
						}
					case 2: // Center
						// Example: width 100, text 40 and font 10 give (100 - 40 + 10) / 2 - 10 =
						// 25.
						return (width - cellMetrics[2][row] + CodeViewPanel.this.fontSize) / 2
								- CodeViewPanel.this.fontSize;
					case 3:
						// This spreads the free space in proportion to progress. Free space 50 at
						// progress 500 gives 25.
						return (width
								- cellMetrics[2][row] - CodeViewPanel.this.fontSize)
								* progressAt(row, line)
								/ 1000;
					default:
						return 0;
					}
				} catch (Exception e) {
					return 0;
				}
			}

			/**
			 * <p>
			 * Draws a checkbox at the specified location on a graphics
			 * context.
			 * </p>
			 */
			private final void drawCheckbox(Graphics graphics,
					int row, int x, int y, boolean checked) {
				// The alpha is restored in finally only when it was lowered, which happens only
				// for a disabled cell.
				float oldAlpha = AppContext.getAlpha(graphics);
				boolean enabled = false;
				try {
					Cell cell = getEntryAt(row);
					if (cell != null) {
						enabled = cell.isEnabled();
						if (!enabled) {
							AppContext.setAlpha(graphics, 0.5F);
						}
						Object placeholder = null;
						String label;
						if (checked) {
							label = cell.checkedImage();
						} else {
							label = cell.uncheckedImage();
						}
						if (label != null) {
							PropertyImage image = logger
									.getImage(StringLookup.get(1600)
											+ label, (Component) Board.this);
							// The image is centered on a 14-pixel box. A 20-pixel image is shifted
							// by -3.
							image.draw(
									graphics,
									x
											- (image.getWidth(Board.this) - 14) / 2,
									y
											- (image.getHeight(Board.this) - 14) / 2,
									Board.this);
							// Returning here skips the drawn fallback box, but the finally block
							// still restores the alpha.
							return;
						}
					}
					// When no cell or image is available, the checkbox is drawn by hand.
					drawGradientBox(graphics, x, y, 13, 13,
							disabledColor, lightColor);
					graphics.setColor(borderColor2);
					graphics.drawRect(x, y, 12, 12);
					if (checked) {
						graphics.setColor(okColor);
						graphics.translate(x, y);

						graphics.drawLine(9, 3, 4, 8);
						graphics.drawLine(9, 4, 5, 8);
						graphics.drawLine(9, 5, 5, 9);

						graphics.drawLine(3, 5, 6, 8);
						graphics.drawLine(3, 6, 5, 8);
						graphics.drawLine(3, 7, 5, 9);

						// The translation is undone so the caller's coordinate origin stays
						// unchanged.
						graphics.translate(-x, -y);
					}
				} finally {
					if (!enabled) {
						AppContext.setAlpha(graphics, oldAlpha);
					}
				}
			}

			/**
			 * <p>
			 * Gets the horizontal distance occupied by a cell.
			 * </p>
			 */
			private final int spanWidth(int row, int line, boolean flag) {
				int end;
				if (isLineEnd(line, row) && flag) {
					end = getRecordAt(cellMetrics[4][row]);
				} else {
					end = cellEnd(row, line);
				}
				return end - heights[line];
			}

			/**
			 * <p>
			 * Returns the row's width if the next row starts right after this
			 * line; otherwise the position of the next line.
			 * </p>
			 */
			private final int cellEnd(int row, int line) {
				return cellMetrics[1][row + 1] == line + 1 ? cellMetrics[2][row]
						: heights[line + 1];
			}

			/**
			 * <p>
			 * Fills the selection background behind a cell.
			 * </p>
			 */
			private final void fillSelection(int row, int line, int spare) {
				int width = cellEnd(row, line)
						- columnOffset(line, row);
				int height = cellMetrics[5][row];
				bufferGraphics.setColor(selectionColor);
				// The fill starts one pixel above the text height and is one pixel larger on each
				// side.
				bufferGraphics.fillRect(columnOffset(line, row),
						cellMetrics[0][row] - rowCursor
								- (height + 1),
						width + 1, height + 1);
			}

			/**
			 * Scrolls the panel so that the anchored line becomes visible.
			 */
			public void keepVisible() {
				int anchor = anchorRow;
				if (anchor > -1) {
					for (int row = 0; row < cellMetrics[1].length; row++) {
						// The loop stops at the first row that reaches the anchor, or at a zero
						// entry after row 0.
						if (cellMetrics[1][row] >= anchor
								|| (cellMetrics[1][row] == 0 && row > 0)) {
							if (row == 0) {
								// Row 0 is moved to 1 so that row - 1 indexes a valid row.
								row = 1;
							}

							// Signal a scroll if the line is not entirely visible
							Dimension size = Board.this.getSize();
							int offset = cellMetrics[0][row - 1]
									- rowCursor;
							if (offset < cellMetrics[5][row - 1]) {
								CodeViewPanel.this
										.scrollTo(cellMetrics[0][row - 1]
												- (cellMetrics[5][row - 1] << 1)
												+ 1);
								// This flag records that a scroll was requested.
								Board.this.closed = true;
							} else if (offset > size.height
									- cellMetrics[5][row - 1]) {
								CodeViewPanel.this
										.scrollTo(cellMetrics[0][row - 1]
												+ cellMetrics[5][row - 1]
												- size.height);
								Board.this.closed = true;
							}
							// This exits the loop, since the increment then makes row equal to
							// MAX_VALUE. Adding one more would overflow.
							row = Integer.MAX_VALUE - 1; // exit
						}
					}
				}
			}
		}
	}

}
