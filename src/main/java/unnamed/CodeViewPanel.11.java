package unnamed;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class CodeViewPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener,
        MouseMotionListener, ViewListener, PropertyChangeListener {
    private static final Object SENTINEL = StringLookup.get(30278);
    public DataSource dataSource = null;
    public Board canvas = null;
    private ImageResource backgroundImage = null;
    private LayoutState layoutState;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int mode = 0;
    private ImageResource overlayImage = null;
    private ImageResource markerImage = null;
    private String statusText = null;
    private String tooltipText = null;
    private boolean dragging = false;
    private Rectangle selectionBounds = null;
    private Rectangle caretBounds = null;
    private boolean focusPainted = false;
    private boolean selectionActive = false;
    private String selectionText = null;
    private String title;
    private Color textColor;
    private int offsetX;
    private int offsetY;
    private int spacing;
    private Color gridColor = new Color(192, 192, 192);
    private Color borderColor;
    public Color paperColor = Color.white;
    private Color selectionColor = new Color(49, 106, 197);
    private int focusedItem = -1;
    public String styleName = StringLookup.get(12109);
    private int textScale = 1;
    public int capacity = 20000;
    // Marker strings below are compared by identity against the layout's labels.
    private static final String CONNECTOR_END = nextToken();
    private static final Color OPEN_MARK = new Color(0, 0, 0);
    private static final String BOX_END = nextToken();
    private static final String RESERVED_TOKEN = nextToken();
    private static final String COLOR_TOKEN = nextToken();
    private static final String PAPER_TOKEN = nextToken();
    private static final String ALPHA_QUARTER = nextToken();
    private static final String ALPHA_HALF = nextToken();
    private static final String ALPHA_THREE_QUARTERS = nextToken();
    private AppContext context = null;
    private ActionListener actionListener;
    private ActionEvent clickEvent;
    private ActionEvent releaseEvent;
    public String currentLink = null;
    private List animations = new CopyOnWriteArrayList<>();
    private Hashtable animationState;
    private Vector hotspots;
    private int[] hotspotIds;
    private Skin backgroundLayer;
    private boolean debugOutlines = false;
    int mouseX;
    int mouseY;
    boolean mouseDown;
    private volatile boolean busy;
    public int indent;
    private Hashtable highlights;

    public class Board extends Container implements Paintable, Scrollable, Selectable {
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
        /** Off-screen image the lines are drawn into. */
        private Image buffer = null;
        /** Graphics context of {@link #buffer}. */
        private Graphics2D bufferGraphics = null;
        private Hashtable entries = new Hashtable<>();
        private Hashtable fontCache = new Hashtable<>();
        private long[] bitFlags = new long[1024];
        private volatile short flagMask = 0;
        private volatile Set dirtyKeys = new HashSet<>();
        private Component focusComponent;
        private Component eventTarget;
        private boolean wrapping;
        private volatile int generation = 0;
        private volatile boolean painting = false;
        private volatile boolean closed = false;
        private volatile boolean scrolling = false;
        long holdUntil = 0L;
        private Painter listener;

        private class LineLayout {
            private int columnCapacity = 3;
            private int marginLeft = 3;
            private int columnCount = 0;
            private int rowCount = 0;
            private byte alignment = 0;
            private byte[] alignments;
            private int[][] cellMetrics;
            private int[] heights;
            private int[] widths;
            private short[] styleIds;
            private short[] cellFlags;
            private String[] labels;
            private byte[] flags;
            private int anchorRow = -1;
            private int anchorEnd = -1;
            private int anchorLine = -1;
            private int caretCol = -1;
            private int alignMode = 0;
            private String currentText = null;
            private Font[] fonts;
            private Color[] colors;
            private Hashtable byKey = new Hashtable<>();
            private Hashtable byValue = new Hashtable<>();
            /** Times until which delayed images stay hidden, keyed by image and slot. */
            private Hashtable byName = new Hashtable<>();
            private int lastTick;
            private int endColumn;
            /** Column entries: x, width, style and attached data. */
            private Vector overflowRows = new Vector<>(10);
            private int rowCursor = 0;
            private int cachedRow = -1;
            /** Reused result buffer for splitting image specifications. */
            private String[] splitParts = new String[2];

            private final Color resolveColor(int index, Color fallback) {
                // Label markers are compared by identity, so only the shared token objects match,
                // never equal strings.
                if (labels[index] == CodeViewPanel.PAPER_TOKEN) {
                    return CodeViewPanel.this.paperColor;
                }
                if (labels[index] == CodeViewPanel.COLOR_TOKEN) {
                    return colors[index];
                }
                return fallback;
            }

            /** Draws text in black or white, whichever contrasts with the background. */
            private final void drawContrastText(Graphics graphics, Color background, String text, int x, int y, boolean underline, int width) {
                // Dark text is used when the background brightness is 384 or more, and white text
                // below that.
                graphics.setColor(ColorUtil.brightness(background) >= 384 ? Color.black : Color.white);
                CodeViewPanel.drawText(graphics, text, x, y, CodeViewPanel.this.textScale);
                if (underline) {
                    // The underline is a double line, one at the baseline and one 2 pixels lower.
                    // Each is widened by 1 pixel on both sides.
                    graphics.drawLine(x - 1, y, x + width + 1, y);
                    graphics.drawLine(x - 1, y + 2, x + width + 1, y + 2);
                }
                // The graphics color is left set to the background color for the caller.
                graphics.setColor(background);
            }

            private final boolean hasFlag(int index, int mask) {
                boolean set = (flags[index] & mask) != 0;
                // Only flag bit 1 is passed through resolveFlag, so the panel can override that
                // bit. Other bits are read as stored.
                if (mask == 1) {
                    set = CodeViewPanel.this.resolveFlag(set);
                }
                return set;
            }

            private final void drawCaret(int line, int yOffset, int item, int xOffset) {
                if (InputField.cursorVisible()) {
                    // The caret runs from the top of the line (its bottom minus its height) to its
                    // bottom, at the item's x offset.
                    int bottom = cellMetrics[0][line] - yOffset;
                    int x = heights[item] + xOffset;
                    Board.this.bufferGraphics.drawLine(x, bottom - cellMetrics[5][line], x, bottom);
                }
                AppContext.display.tracker.touch(CodeViewPanel.this.canvas);
            }

            /** Draws an engraved horizontal rule across the line's column. */
            private final void drawRule(int line, int yOffset, int item) {
                if (labels[item] == null) {
                    int bottom = cellMetrics[0][line] - yOffset - this.widths[line];
                    int column = cellMetrics[4][line];
                    int left = columnX(column) + CodeViewPanel.this.indent;
                    int right = columnWidth(column) - CodeViewPanel.this.indent;
                    // The rule sits one third of the line height above the line's bottom.
                    int y = bottom - ruleOffset(line);
                    // The right end is kept at 2 or more, so a very narrow column still gets a
                    // visible rule.
                    if (right <= 1) {
                        right = 2;
                    }
                    // Gray, dark gray and white lines on adjacent rows give the engraved look. The
                    // order matters because later lines overwrite earlier ones.
                    Board.this.bufferGraphics.setColor(Color.gray);
                    Board.this.bufferGraphics.drawLine(left, y, right, y);
                    Board.this.bufferGraphics.setColor(Color.darkGray);
                    Board.this.bufferGraphics.drawLine(left, y - 1, right, y - 1);
                    Board.this.bufferGraphics.drawLine(left, y - 1, left, y + 1);
                    Board.this.bufferGraphics.setColor(Color.white);
                    Board.this.bufferGraphics.drawLine(left + 1, y + 1, right - 1, y + 1);
                    Board.this.bufferGraphics.drawLine(right, y, right, y + 1);
                }
            }

            private final void paintDecoration(int line, int yOffset, int item) {
                Decoration decoration = Board.this.decorationFor(CodeViewPanel.colorKey(colors[item]));
                if (decoration != null) {
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    decoration.paint(Board.this.bufferGraphics, x, y);
                }
            }

            private final void paintSymbol(int line, int yOffset, int item) {
                Symbols.Symbol symbol = Board.this.symbolFor(CodeViewPanel.colorKey(colors[item]));
                if (symbol != null) {
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    symbol.paint(Board.this.bufferGraphics, x, y);
                }
            }

            private final void paintButton(int line, int yOffset, int item, int column, int xOffset) {
                InlineButton button = Board.this.buttonFor(CodeViewPanel.colorKey(colors[item]));
                if (button != null && button.isVisible()) {
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    Dimension size = button.getSize();
                    // Bit 0x10000000 marks button ids, so a button's hotspot id never equals the
                    // id of another kind of hotspot that uses the same key.
                    int id = CodeViewPanel.colorKey(colors[item]) | 0x10000000;
                    Hotspot hotspot = new Hotspot(x + xOffset, y, size.width, size.height, item, column, false);
                    Cursor cursor = button.getCursor();
                    if (cursor != null) {
                        hotspot.setCursorType(cursor.getType());
                    }
                    // The id is stored at the index the hotspot is about to take in hotspots, so
                    // the id at position i belongs to the hotspot at position i. The id must be
                    // written before addElement changes the size.
                    CodeViewPanel.this.hotspotIds[CodeViewPanel.this.hotspots.size()] = id;
                    CodeViewPanel.this.hotspots.addElement(hotspot);
                    // The button's hover and press state is rebuilt from the panel's mouse state
                    // on every paint, so it always matches the last known pointer position.
                    if (CodeViewPanel.this.isHovered(id)) {
                        button.mouseEntered(null);
                        if (CodeViewPanel.this.mouseDown) {
                            button.mousePressed(null);
                        } else {
                            button.mouseReleased(null);
                        }
                    } else {
                        button.mouseExited(null);
                    }
                    // The button paints in its own coordinates. The finally block undoes the
                    // translation even if paint throws, so later items are not drawn shifted.
                    Board.this.bufferGraphics.translate(x, y);
                    button.setOrigin(x, y);
                    try {
                        button.paint(Board.this.bufferGraphics);
                    } finally {
                        Board.this.bufferGraphics.translate(-x, -y);
                    }
                    if (CodeViewPanel.this.debugOutlines) {
                        Board.this.bufferGraphics.setColor(Color.MAGENTA);
                        Board.this.bufferGraphics.drawRect(x, y, size.width, size.height);
                    }
                }
            }

            private final float applyAlpha(String token) {
                // Any token other than the three alpha tokens resets the alpha to fully opaque.
                return setAlpha(token == CodeViewPanel.ALPHA_QUARTER ? 0.25F : token == CodeViewPanel.ALPHA_HALF ? 0.5F : token == CodeViewPanel.ALPHA_THREE_QUARTERS ? 0.75F : 1.0F);
            }

            private final float setAlpha(float alpha) {
                AppContext.setAlpha(Board.this.bufferGraphics, alpha);
                return alpha;
            }

            private final void paintAnimation(int areaWidth, int areaHeight, int line, int yOffset, int item) {
                // Animations are looked up by the item's color key.
                Animation animation = (Animation) CodeViewPanel.this.animations.get(new Integer(CodeViewPanel.colorKey(colors[item])));
                // The painted flag makes sure an anchored animation is drawn at most once per
                // pass, even if its item appears on several lines. resetAnimations clears the flag
                // before the next pass.
                if (animation != null && !animation.isPainted()) {
                    animation.setPainted(true);
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    Graphics2D graphics = Board.this.bufferGraphics;
                    Board board = Board.this;
                    // A true result means the animation has finished, so it is dropped from the
                    // list.
                    if (animation.paint(graphics, x, y, areaWidth, areaHeight, board, board.getOuter().animationState)) {
                        CodeViewPanel.this.animations.remove(animation);
                        if (AppContext.TRACE) {
                            AppContext.log(StringLookup.get(28657) + animation.getId());
                        }
                    }
                    // A repaint is requested after every paint so the animation keeps advancing.
                    CodeViewPanel.this.context.requestRepaint(CodeViewPanel.this, -1.0F);
                }
            }

            private final void paintBackgroundLayer(Graphics graphics, Dimension dimension) {
                if (CodeViewPanel.this.backgroundLayer != null) {
                    Skin layer = CodeViewPanel.this.backgroundLayer;
                    int width = dimension.width;
                    int height = dimension.height;
                    Board board = Board.this;
                    layer.paint(graphics, 0, 0, width, height, board, board.focusComponent);
                }
            }

            /** Whether the image is still within its configured delay; schedules a repaint for its end. */
            private final boolean isDelayed(ImageResource image, int slot) {
                // A delay of 0 or less means the image is never hidden.
                int delay = image.getInt(StringLookup.get(31444));
                if (delay > 0) {
                    long now = AppContext.now();
                    // The key combines the image's hash with the slot, so the same image can be
                    // delayed separately in different slots.
                    Integer key = new Integer(image.hashCode() + slot);
                    Long until = (Long) byName.get(key);
                    // Only the first call starts the delay and schedules a single repaint for its
                    // end. Later calls just compare against the stored time, so repeated paints do
                    // not push the deadline back.
                    if (until == null) {
                        // The delay is multiplied by 1,000,000 to match the units of
                        // AppContext.now(). For example, a delay of 3 gives now + 3,000,000.
                        until = new Long(now + delay * 1000000L);
                        byName.put(key, until);
                        CodeViewPanel.this.context.scheduler.schedule(new Painter(until.longValue(), CodeViewPanel.this.canvas));
                    }
                    return now < until;
                }
                return false;
            }

            private final ImageResource[] resolveImages(String spec, short id, ImageResource[] result) {
                // splitParts is reused on every call, so the array returned by split is only valid
                // until the next call.
                String[] parts = CodeViewPanel.split(spec, '|', false, splitParts);
                ImageResource image = CodeViewPanel.this.context.loadImage(parts[0], (Component) Board.this);
                ImageResource alternate = parts[1] == null ? null : CodeViewPanel.this.context.loadImage(parts[1], (Component) Board.this);
                // An image with a variant is recorded under its id in byValue. The variant file is
                // loaded instead only when byKey already holds that id.
                if (hasVariant(image)) {
                    Integer key = new Integer(id);
                    byValue.put(key, image);
                    if (byKey.containsKey(key)) {
                        parts[0] = variantName(parts[0]);
                        image = CodeViewPanel.this.context.loadImage(parts[0], (Component) Board.this);
                    }
                }
                // The alternate image switches to its variant only under the same byKey condition
                // as the main image.
                if (alternate != null && (hasVariant(alternate) && byKey.containsKey(new Integer(id)))) {
                    parts[1] = variantName(parts[1]);
                    alternate = parts[1] == null ? null : CodeViewPanel.this.context.loadImage(parts[1], (Component) Board.this);
                }
                result[0] = image;
                result[1] = alternate;
                return result;
            }

            /** Inserts the variant suffix before the file extension. */
            private final String variantName(String name) {
                if (name == null) {
                    return null;
                }
                // Precondition: the name must contain a '.'. The suffix goes before the first dot,
                // so "a.b.png" becomes "a" + suffix + ".b.png".
                int dot = name.indexOf(46);
                return name.substring(0, dot) + StringLookup.get(24894) + name.substring(dot);
            }

            private final void resetAnimations() {
                for (Animation animation : (List<Animation>) CodeViewPanel.this.animations) {
                    animation.setPainted(false);
                }
            }

            private final void renderAnimations(Graphics2D graphics, int x, int y, ImageObserver observer, Hashtable state) {
                for (Animation animation : (List<Animation>) CodeViewPanel.this.animations) {
                    animation.render(graphics, x, y, observer, state);
                }
            }

            private final void paintFreeAnimations(Graphics graphics, int areaWidth, int areaHeight) {
                boolean repaint = false;
                // The list is a CopyOnWriteArrayList, so removing finished animations inside this
                // loop is allowed. The loop keeps walking the snapshot it started with.
                for (Animation animation : (List<Animation>) CodeViewPanel.this.animations) {
                    if (!animation.isAnchored()) {
                        repaint |= animation.needsRepaint();
                        // Unanchored animations are not tied to a text position. They get
                        // Integer.MIN_VALUE as their coordinates and place themselves.
                        if (animation.paint(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, areaWidth, areaHeight, CodeViewPanel.this.canvas, CodeViewPanel.this.animationState)) {
                            CodeViewPanel.this.animations.remove(animation);
                            if (AppContext.TRACE) {
                                AppContext.log(StringLookup.get(28657) + animation.getId());
                            }
                        }
                    }
                }
                // Another repaint is requested only when at least one unanchored animation asked
                // for it.
                if (repaint) {
                    CodeViewPanel.this.context.requestRepaint(CodeViewPanel.this, -1.0F);
                }
            }

            /** Returns the first and last line to paint for the current scroll position. */
            private final int[] visibleRange() {
                int first = this.columnCount;
                int last = -1;
                int line = this.columnCount;
                // Lines are scanned from the last one upward and the scan stops once a line ends
                // more than 1000 pixels above the scroll position, so lines far above the view are
                // never visited. cellMetrics[0] holds each line's bottom y.
                while (line >= 0 && cellMetrics[0][line] >= rowCursor - 1000) {
                    if (last < 0 && cellMetrics[0][line] <= rowCursor + Board.this.viewHeight) {
                        // The first line found whose bottom is inside the view sets the end of the
                        // range, plus five extra lines. Those extra lines cover lines that start
                        // inside the view but end below it. The result is clamped to columnCount
                        // further down.
                        last = line + 5;
                    }
                    line--;
                    // This checks the line just stepped past. As long as that line ends at or
                    // below the scroll position, the line above it becomes the new candidate for
                    // the first painted line.
                    if (cellMetrics[0][line + 1] >= rowCursor) {
                        first = line;
                    }
                }
                // The loop leaves first one line above the topmost visible line, so it is moved
                // back down here.
                first++;
                // Lines flagged with bit 1 continue the line before them, so the start moves up
                // until it reaches a line without that flag. Painting then starts at the beginning
                // of the logical line.
                for (; first > 0 && hasLineFlag(first, 1); first--) {}
                if (first > this.columnCount) {
                    first = this.columnCount;
                }
                if (last > this.columnCount) {
                    last = this.columnCount;
                }
                return new int[]{first, last};
            }

            private final void paintConnector(int line, int yOffset, int item, int xOffset) {
                int next = item + 1;
                // This looks forward for the next CONNECTOR_END marker. Only the first one found
                // is used, and nothing is drawn when that marker has flag 4 or when no marker
                // exists up to rowCount.
                while (next <= rowCount) {
                    if (this.labels[next] != CodeViewPanel.CONNECTOR_END) {
                        next++;
                        continue;
                    }
                    if (!hasFlag(next, 4)) {
                        int startX = itemX(-1, line);
                        int startY = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                        int endLine = lineOfItem(next);
                        int endX = itemX(-1, endLine) + columnWidth(columnOf(endLine));
                        int endY = cellMetrics[0][endLine] - yOffset;
                        // The span starts at the top of this item's line and ends at the right
                        // edge of the column that holds the end line, at that line's bottom.
                        CodeViewPanel.paintSpan(Board.this.bufferGraphics, colors[item], colors[next], startX - xOffset, startY, endX - startX, endY - startY);
                    }
                    break;
                }
            }

            /** Paints a skinned box up to its matching end marker and registers its hotspot. */
            private final Color paintSkinBox(String spec, int line, int yOffset, int item, int column, int xOffset, Vector targets, Color color) {
                Color result = null;
                int depth = 0;
                for (int next = item + 1; next <= this.rowCount; next++) {
                    // Every OPEN_MARK opens a nested box, and every BOX_END met while depth is
                    // above 0 closes one. Only the BOX_END at depth 0 belongs to this box; nested
                    // boxes stay independent.
                    if (colors[next] == CodeViewPanel.OPEN_MARK) {
                        depth++;
                    } else if (this.labels[next] == CodeViewPanel.BOX_END) {
                        if (depth == 0) {
                            Skin skin = Skin.parse(spec);
                            // The explicit offset key is used first, then a second key, then 0.
                            int dx = skin.getInt(StringLookup.get(31430), skin.getInt(StringLookup.get(3238), 0));
                            int dy = skin.getInt(StringLookup.get(31437), skin.getInt(StringLookup.get(3124), 0));
                            int left = dx + itemX(-1, line);
                            int top = dy + cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                            int endLine = lineOfItem(next);
                            int right = dx + itemX(-1, endLine) + columnWidth(columnOf(endLine));
                            int bottom = dy + cellMetrics[0][endLine] - yOffset;
                            int width = right - left;
                            int height = bottom - top;
                            // Hotspot width and height default to the painted box size unless the
                            // skin overrides them.
                            int hotspotWidth = skin.getInt(StringLookup.get(2472), width);
                            int hotspotHeight = skin.getInt(StringLookup.get(2465), height);
                            Hotspot hotspot = new Hotspot(left, top, hotspotWidth, hotspotHeight, item, column, false);
                            hotspot.setLink(skin.getLink());
                            hotspot.skinned = true;
                            hotspot.setCursorType(skin.getCursorType());
                            if (skin.isClickable() || skin.getLink() != null) {
                                // Box hotspot ids are the index of the end marker plus 65536,
                                // which keeps them apart from plain item indices.
                                CodeViewPanel.this.hotspotIds[CodeViewPanel.this.hotspots.size()] = next + 65536;
                                targets.addElement(hotspot);
                            }
                            // A clickable box under the pointer is painted with its pressed skin.
                            // The caller's color is handed back only when the pressed skin asks to
                            // keep it; otherwise the result stays null.
                            if (skin.isClickable() && hotspot.contains(CodeViewPanel.this.mouseX, CodeViewPanel.this.mouseY)) {
                                skin = skin.pressed();
                                if (skin.keepsColor()) {
                                    result = color;
                                }
                            }
                            skin.debug = CodeViewPanel.this.debugOutlines;
                            // The hotspot position includes dx and dy, so they are subtracted
                            // again here. This places the skin at the layout position while the
                            // hotspot stays offset.
                            skin.paint(Board.this.bufferGraphics, hotspot.x - xOffset - dx, hotspot.y - dy, width, height, CodeViewPanel.this.canvas, Board.this.focusComponent);
                            outlineHotspot(xOffset, hotspot);
                            return result;
                        }
                        depth--;
                    }
                }
                return result;
            }

            /** Debug aid: outlines and crosses out the hotspot with a moving dashed line. */
            private final void outlineHotspot(int xOffset, Hotspot hotspot) {
                if (CodeViewPanel.this.debugOutlines && hotspot != null) {
                    Stroke stroke = Board.this.bufferGraphics.getStroke();
                    // The dash phase changes every 100 ms and cycles through 0–7, so the debug
                    // outline appears to crawl. The previous stroke is restored afterwards.
                    Board.this.bufferGraphics.setStroke(new BasicStroke(1.0F, 0, 0, 2.0F, new float[]{5.0F, 3.0F},
                            System.currentTimeMillis() / 100L % 8L));
                    Board.this.bufferGraphics.setColor(Color.RED);
                    int left = hotspot.x - xOffset;
                    int top = hotspot.y;
                    Board.this.bufferGraphics.drawRect(left, top, hotspot.width, hotspot.height);
                    int right = left + hotspot.width;
                    int bottom = top + hotspot.height;
                    Board.this.bufferGraphics.drawLine(left, top, right, bottom);
                    Board.this.bufferGraphics.drawLine(left, bottom, right, top);
                    Board.this.bufferGraphics.setStroke(stroke);
                }
            }

            private final int lineOfItem(int item) {
                int line;
                // This returns the last line whose first item is at or before the given item. Line
                // 0 is expected to start at or before every item.
                for (line = this.columnCount; firstItem(line) > item; line--) {}
                return line;
            }

            private final void paintInputField(Graphics graphics, int id, int x, int bottom, int lineHeight, Font font) {
                if (font != null) {
                    graphics.setFont(font);
                }
                InputField field = Board.this.fieldFor(id);
                if (field != null) {
                    Dimension size = field.getSize();
                    graphics.translate(x, bottom - size.height);
                    // The caller's clip is saved and restored in the finally block, together with
                    // the translation, so a field cannot leave the clip narrowed or the origin
                    // shifted.
                    Rectangle clipRect = graphics.getClipRect();
                    graphics.clipRect(0, 0, size.width, size.height);
                    try {
                        // The field is drawn as focused only when the board owns focus and this
                        // field's id is the focused item.
                        field.render(graphics, Board.this.isFocusOwner() && id == CodeViewPanel.this.focusedItem);
                    } finally {
                        graphics.setClip(clipRect);
                        graphics.translate(-x, -(bottom - size.height));
                    }
                    AppContext.display.tracker.touch(CodeViewPanel.this.canvas);
                }
            }

            private final int progressWidth(long elapsed, int offset, int total) {
                // A negative elapsed time means the item is complete, so the full width plus one
                // is returned.
                if (elapsed < 0L) {
                    return total + 1;
                }
                // For example, elapsed 500, total 200 and offset 20 give 500 × 200 / 1000 − 20 =
                // 80. The width never drops below 1.
                int width = (int) (elapsed * total / 1000L - offset);
                return width <= 0 ? 1 : width;
            }

            private final void drawImage(Graphics graphics, ImageResource image, int x, int width, int bottom, int height) {
                graphics.drawImage(image.getImage(), x, bottom - height, width, height, Board.this);
            }

            private final int itemX(int item, int line) {
                int x = columnX(columnOf(line));
                // Passing a negative item gives the column's left edge instead of an item's
                // offset.
                return (item < 0 ? 0 : heights[item]) + x;
            }

            private final void highlightLine(int width, int line) {
                // A line is filled only when its id (cellMetrics[3]) is a key in highlights.
                if (CodeViewPanel.this.highlights != null && CodeViewPanel.this.highlights.size() > 0 && CodeViewPanel.this.highlights.containsKey(new Integer(cellMetrics[3][line]))) {
                    fillLine(Board.this.bufferGraphics, line, width, Color.yellow);
                }
            }

            private final int ruleOffset(int line) {
                return lineHeight(line) / 3;
            }

            private final int lineHeight(int line) {
                return cellMetrics[5][line];
            }

            private final int firstItem(int line) {
                return cellMetrics[1][line];
            }

            private final int columnOf(int line) {
                return cellMetrics[4][line];
            }

            private final boolean hasLineFlag(int line, int mask) {
                return (cellMetrics[6][line] & mask) != 0;
            }

            private final void setLineFlag(int line, int mask, boolean set) {
                // The masked bits are cleared first, then set only when set is true. Other flag
                // bits stay as they were.
                cellMetrics[6][line] = cellMetrics[6][line] & ~mask | (set ? mask : 0);
            }

            /** Fills the line with a translucent version of the color. */
            private final void fillLine(Graphics graphics, int line, int width, Color color) {
                int height = lineHeight(line);
                try {
                    // Alpha 96 out of 255 lets the text show through the fill. If the translucent
                    // color cannot be created, the color is used unchanged.
                    graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 96));
                } catch (Throwable e) {
                    graphics.setColor(color);
                }
                // cellMetrics[0] is the line's bottom, so the top of the fill is that bottom minus
                // the scroll offset minus the line height.
                graphics.fillRect(0, cellMetrics[0][line] - CodeViewPanel.this.getScrollOffset() - height, width, height);
            }

            /** Draws the column's left, middle and right frame images. */
            private final void paintFrameImages(Graphics graphics, int line, int column) {
                String[] names = CodeViewPanel.this.frameImageNames(column);
                if (names != null) {
                    int width = columnWidth(column);
                    int height = lineHeight(line);
                    // The x position is moved left by the offset of the line's first item.
                    int x = columnX(column) - CodeViewPanel.this.itemOffset(line, cellMetrics[1][line]);
                    int y = cellMetrics[0][line] - CodeViewPanel.this.getScrollOffset() - height;
                    ImageResource left = CodeViewPanel.this.context.loadImage(names[0], (Component) Board.this);
                    ImageResource middle = names.length > 1 ? CodeViewPanel.this.context.loadImage(names[1], (Component) Board.this) : null;
                    ImageResource right = names.length > 2 ? CodeViewPanel.this.context.loadImage(names[2], (Component) Board.this) : null;
                    int leftWidth = 0;
                    if (left != null && left.isLoaded()) {
                        leftWidth = left.getWidth(Board.this);
                        if (leftWidth > 0) {
                            graphics.drawImage(left.getImage(), x, y, leftWidth, height, Board.this);
                        }
                    }
                    int rightWidth = 0;
                    if (right != null && right.isLoaded()) {
                        rightWidth = right.getWidth(Board.this);
                        if (rightWidth > 0) {
                            // The right image is aligned to the column's right edge.
                            graphics.drawImage(right.getImage(), x + width - rightWidth, y, rightWidth, height, Board.this);
                        }
                    }
                    // The stretched middle image is drawn only when both end images are loaded
                    // with a positive width and still leave room between them. Otherwise only the
                    // ends are drawn.
                    if (middle != null && (middle.isLoaded() && (leftWidth > 0 && (rightWidth > 0 && leftWidth + rightWidth < width)))) {
                        graphics.drawImage(middle.getImage(), x + leftWidth, y, width - rightWidth - leftWidth, height, Board.this);
                    }
                }
            }

            /** Draws a centered square cut of the image, keeping the top cut small. */
            private final boolean drawSquare(Graphics graphics, Image image, int x, int y, int size, Board observer) {
                if (image == null) {
                    return false;
                }
                int width = image.getWidth(observer);
                int height = image.getHeight(null);
                if (width > 0 && height > 0) {
                    // For example, a 400×300 image gives side 300, left 50 and top 0. A 300×600
                    // image gives side 300 and a centered top of 150, which is capped to 600 / 20
                    // = 30.
                    int side = width < height ? width : height;
                    int left = (width - side) / 2;
                    int top = (height - side) / 2;
                    int maxTop = height / 20;
                    if (top > maxTop) {
                        top = maxTop;
                    }
                    // This returns what drawImage reports, so false means the image was not fully
                    // available yet.
                    return graphics.drawImage(image, x, y, x + size, y + size, left, top, left + side, top + side, observer);
                }
                return false;
            }

            public int addColumn(int x, int width, int style, Object data) {
                Object[] entry = {new Integer(x), new Integer(width), new Integer(style), data};
                overflowRows.addElement(entry);
                // The returned index is the new column's number for columnX and columnWidth.
                return overflowRows.size() - 1;
            }

            public int columnX(int column) {
                // Column 0 has no entry in overflowRows. Its x is always 0, and its width is the
                // board's baseLine.
                if (column == 0) {
                    return 0;
                }
                try {
                    // A missing or malformed entry gives x = 0 instead of an exception.
                    return (Integer) columnEntry(column)[0];
                } catch (Exception e) {
                    return 0;
                }
            }

            private final Object[] columnEntry(int column) {
                // Column numbers past the last entry reuse the last entry. If there are no
                // entries, elementAt(-1) throws, and the callers catch that and return 0.
                int index = Math.min(overflowRows.size() - 1, column);
                return (Object[]) overflowRows.elementAt(index);
            }

            public int columnWidth(int column) {
                int width;
                if (column == 0) {
                    width = Board.this.baseLine;
                } else {
                    try {
                        width = (Integer) columnEntry(column)[1];
                    } catch (Exception e) {
                        return 0;
                    }
                }
                return width;
            }

            public Point caretAbove() {
                return caretPoint(true);
            }

            /** Screen position of the caret on the neighbouring line above or below. */
            private final Point caretPoint(boolean up) {
                int item = this.anchorRow;
                // There is no caret without an anchor item, so null is returned.
                if (item < 0) {
                    return null;
                }
                int step = up ? -1 : 1;
                int start = up ? columnCount : 0;
                int end = up ? 0 : columnCount + 1;
                // Going up, lines are scanned from the last to the first. Going down, they are
                // scanned from the first to the last. The scan stops at the first line whose first
                // item lies beyond the anchor in that direction.
                for (int line = start; up ? line > end : line < end; line += step) {
                    if (up ? cellMetrics[1][line] < item : cellMetrics[1][line] > item) {
                        // If the anchor sits at offset 0 and the found line starts right after the
                        // anchor item, the point is placed at the start of that line.
                        if (!(anchorEnd == 0 && cellMetrics[1][line] == item - 1)) {
                            Font font = fonts[item];
                            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                            // The x position is the anchor item's offset plus the width of its
                            // text up to anchorEnd.
                            int x = heights[item] + fontMetrics.stringWidth(labels[item].substring(0, anchorEnd));
                            // When going up, the y of the line after the found one is used,
                            // because the scan found the line above the anchor's line.
                            int y = cellMetrics[0][up ? line + step : line] - rowCursor;
                            return new Point(x, y);
                        }
                        int x = heights[cellMetrics[1][line]];
                        int y = cellMetrics[0][line] - rowCursor;
                        return new Point(x, y);
                    }
                }
                return null;
            }

            public Point caretBelow() {
                return caretPoint(false);
            }
        }
    }

    private static class ParsedSpec {
        final String[] parts;
        final Hashtable attributes;

        public ParsedSpec(String[] parts, Hashtable attributes) {
            this.parts = parts;
            this.attributes = attributes;
        }
    }
}
