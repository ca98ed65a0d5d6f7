package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class CodeViewPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, ImageCollector, PropertyChangeListener {
    private static final Object lock = StringLookup.get(30278);
    public DataSource document = null;
    public Board canvas = null;
    private PropertyImage backgroundImage = null;
    private Layout layout;
    public final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);
    private int mode2 = 0;
    private PropertyImage firstImage = null;
    private PropertyImage disabledImage = null;
    private String title = null;
    private String statusText = null;
    private boolean dirty = false;
    private Rectangle bounds2 = null;
    private boolean animating2 = false;
    private boolean dragging2 = false;
    private String hintKey = null;
    private short activeAnchor = -1;
    public Color highlightColor = null;
    public int borderWidth = 0;
    private Color foreColor;
    private int width;
    private int height;
    private int anchorRow;
    private Color background3 = new Color(192, 192, 192);
    private Color background = background3;
    private Color accentColor2;
    public Color textColor = Color.white;
    private Color caretColor = Color.white;
    public String fontName = StringLookup.get(12109);
    private int alphaPercent = 0;
    private Color borderColor3 = null;
    private int anchorIndex = -1;
    private int borderFlags = 0;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    private static final String blankText1 = newEmptyString();
    private static final Color shadowColor = new Color(0, 0, 0);
    private static final String blankText3 = newEmptyString();
    private static final String blankText6 = newEmptyString();
    private static final String blankText7 = newEmptyString();
    private static final String blankText8 = newEmptyString();
    private static final String blankText9 = newEmptyString();
    private static final String blankText10 = newEmptyString();
    public static final String widgetMarker = newEmptyString();
    private static final String tableMarker = newEmptyString();
    private static final String barMarker = newEmptyString();
    private static final String chartMarker = newEmptyString();
    private static final String blankText19 = newEmptyString();
    private static final String blankMarker = newEmptyString();
    private static final String blankText23 = newEmptyString();
    private static final String blankText26 = newEmptyString();
    private static final String blankText27 = newEmptyString();
    private static final String blankText28 = newEmptyString();
    private static final String blankText29 = newEmptyString();
    private static final String blankText30 = newEmptyString();
    public static final String blankText31 = newEmptyString();
    public static final String blankText32 = newEmptyString();
    private Color linkColor = Color.blue;
    private TextUtil logger = null;
    private boolean autoScroll = false;
    private long animStartTime;
    private boolean active = true;
    private int animFrames = 40;
    public volatile boolean repaintNeeded = true;
    private boolean printMode;
    private volatile boolean animating = true;
    private volatile Updater repaintScheduler;
    private int hoverCount = 0;
    private int mode = 1;
    public String caption = null;
    private Hashtable activeHits;
    private Hashtable entriesById;
    private Vector regions;
    private Vector pageList;
    private Hashtable labelBars;
    private int[] activeRegionIds;
    private int[] lineEnds;
    private boolean needsLayout;
    private String anchor;
    private DockTarget hoverOwner;
    private boolean boldEnabled = false;
    private boolean italicEnabled = false;
    private boolean measured;
    private int lineEnd;
    private int lastLine;
    private String contentText;
    private volatile boolean dragging;
    private volatile boolean compact;
    private volatile boolean dirtyFlag;
    private boolean adjusting;
    public static final Font defaultFont2 = new Font(StringLookup.get(18005), Font.PLAIN, 1);
    private Color activeColor;
    private Vector deferredCalls;
    private Backdrop backdrop;

    public class Board extends Container implements Paintable, Scrollable, Selectable {
        private LineLayout headerBlock;
        private LineLayout bodyBlock;
        private Hashtable cache;
        private int rowIndex = -1;
        private int baseLine = -1;
        private int viewHeight = -1;
        private int cachedLine = -1;
        private int cachedColumn = -1;
        private int dragRow = -1;
        private int markIndex = -1;
        private Image buffer = null;
        private Graphics2D bufferGraphics = null;
        private Hashtable fontCache = new Hashtable();
        private long[] bitFlags = new long[1024];
        private volatile short flagMask = 0;
        private volatile Set dirtyKeys = new HashSet();
        private boolean autoRefresh = false;
        private Object monitor = new Object();
        private Component contentComponent;
        private Component eventTarget;
        private boolean wrapping;
        private volatile int generation = 0;
        private volatile boolean painting = false;
        private volatile boolean closed = false;
        public volatile boolean ready = false;
        private ActionListener clickHandler = new ClickHandler();
        long holdUntil = 0;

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
            private int anchorCell = -1;
            private int anchorEnd = -1;
            private int anchorLine = -1;
            private int caretCol = -1;
            private int breakRow = -1;
            private int breakCol = -1;
            private Object[] attachments = null;
            private String currentText = null;
            private Font[] fonts;
            private Color[] colors;
            private Hashtable byKey = new Hashtable();
            private Hashtable byValue = new Hashtable();
            private Hashtable byIndex = new Hashtable();
            private Stream resolver;
            private int lastTick;
            private int leftPad = 0;
            private int rowCursor = 0;
            private int lineHeight = 0;
            private double scale = 1.0;
            private int elapsed = 0;
            private double ratio = 0.0;
            private short focusStyle = -1;

            /**
             * Paints one frame of the laid-out cells into the off-screen buffer and copies it to
             * graphics. Hit regions, loaded images and region ids are collected into scratch
             * tables during the pass and swapped in as the active ones at the end. If the panel is
             * not animating, the previous buffer is shown unchanged, or nothing is shown in print
             * mode.
             */
            public void paintLines(Graphics graphics) {
                if (repaintScheduler != null) {
                    repaintScheduler.update();
                }
                Color baseColor = textColor;
                Color overrideColor = null;
                if (!animating) {
                    if (!printMode) {
                        graphics.drawImage(buffer, 0, 0, Board.this);
                    }
                    return;
                }
                long now = System.currentTimeMillis();
                // painting stays true until the swap near the end, so other code can tell a pass
                // is under way. closed set anywhere in the pass forces another repaint() once it
                // finishes.
                painting = true;
                closed = false;
                int repaintFlag = 0;
                int relayoutFlag = 0;
                float opacity = 1f;
                generation = 0;
                // These two are the scratch halves of the double-buffered hit data. They must
                // start empty because each pass refills them from scratch before they become
                // active.
                entriesById.clear();
                pageList.removeAllElements();
                PropertyImage[] images = new PropertyImage[2];
                // Calls queued before the board had a size are replayed once, the first time
                // viewHeight and baseLine are both positive.
                if (!ready && viewHeight > 0 && baseLine > 0) {
                    TextUtil.debug(StringLookup.get(31450));
                    ready = true;
                    // deferredCalls holds flat triples of (markup String, Boolean, Boolean), so
                    // the step is 3. A length that is not a multiple of 3 would fail on the casts
                    // or the index.
                    for (int idx = 0; idx < deferredCalls.size(); idx += 3) {
                        TextUtil.debug(StringLookup.get(31450) + idx);
                        renderMarkup((String) deferredCalls.elementAt(idx), ((Boolean) deferredCalls.elementAt(idx + 1)).booleanValue(),
                                ((Boolean) deferredCalls.elementAt(idx + 2)).booleanValue());
                    }
                    deferredCalls.removeAllElements();
                    TextUtil.debug(StringLookup.get(31474));
                }
                if ((!printMode) || measured) {
                    if (contentText != null) {
                        // While contentText is set, the background image is reloaded every pass.
                        // An update to it resets the repaint backoff below.
                        backgroundImage = logger.loadImage(contentText, Board.this);
                        if (backgroundImage.isUpdated()) {
                            repaintNeeded = true;
                            hoverCount = 0;
                            mode = 1;
                        }
                    } else if (hoverCount < 65536) {
                        if (hoverCount++ >= mode) {
                            repaintNeeded = true;
                            mode *= 2;
                        }
                    }
                }
                resetSelection();
                Dimension size = getSize();
                int end = contentHeight();
                if (autoRefresh) {
                    closed = true;
                } else {
                    int width = size.width;
                    int height = size.height;
                    if (autoScroll) {
                        // Catches up on frames missed since animStartTime, so the scroll speed
                        // follows wall time rather than paint rate.
                        int steps = stepsFor(now - animStartTime, elapsed, animFrames);
                        while (autoScroll && steps-- > 0) {
                            if (elapsed++ < animFrames) {
                                ratio += scale;
                                // ratio accumulates fractional pixels. The 0.01 nudge keeps a
                                // value like 59.9999 from truncating to 59.
                                scrollTo((int) (ratio + 0.01f));
                            } else {
                                // After the last frame, lineHeight marks the bottom of the view as
                                // already revealed, so the same growth is not animated again.
                                lineHeight = scrollPosition() + viewHeight;
                                autoScroll = false;
                            }
                        }
                        closed = true;
                    } else if (end > lineHeight) {
                        if (active && end > viewHeight) {
                            // With no animation frames, it jumps straight to the end.
                            if (animFrames <= 0) {
                                scrollTo(end - height);
                                lineHeight = end;
                            } else {
                                autoScroll = true;
                                animStartTime = now;
                                // The animation never starts above the first full screen. Until
                                // the content fills the view, lineHeight is raised to viewHeight.
                                if (lineHeight < viewHeight) {
                                    lineHeight = viewHeight;
                                }
                                ratio = lineHeight - viewHeight;
                                // Pixels per frame. For example, end 1000, lineHeight 400 and 40
                                // frames give 15.0 per frame, so the view moves from ratio 400 -
                                // viewHeight to 1000 - viewHeight.
                                scale = (double) (end - lineHeight) / animFrames;
                                elapsed = 0;
                                closed = true;
                            }
                        } else {
                            lineHeight = end;
                        }
                    }
                    // adjusting suppresses exactly one push of the scroll range into document,
                    // then clears itself.
                    if (adjusting) {
                        adjusting = false;
                    } else {
                        document.setValues(rowCursor, viewHeight, 0, end);
                        // Re-setting the current value makes document clamp it to the range just
                        // given.
                        document.setValue(document.getValue());
                    }
                    // A zero-size board paints nothing. This return also skips the table swap and
                    // the repaint request at the end.
                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    // The buffer is reused only while the size equals the cached width and height
                    // (cachedLine and cachedColumn hold those). Any resize rebuilds it and
                    // invalidates the layout.
                    if ((printMode || (buffer != null)) && ((width == cachedLine) && (height == cachedColumn))) {
                    } else {
                        repaintNeeded = true;
                        buffer = null;
                        bufferGraphics = null;
                        // In print mode no buffer is made, and drawing goes straight to the
                        // caller's graphics below.
                        if (!printMode) {
                            buffer = contentComponent.createImage(width, height);
                            bufferGraphics = (Graphics2D) buffer.getGraphics();
                            TextUtil.setAntialiasing(bufferGraphics, true);
                        }
                        cachedLine = width;
                        cachedColumn = height;
                        Board.this.invalidateLayout(true);
                    }
                    if (printMode) {
                        // In print mode, bufferGraphics is the caller's graphics. The final
                        // drawImage of buffer then has no image of its own to copy.
                        bufferGraphics = (Graphics2D) graphics;
                        if (measured) {
                            Board.this.paintBackground(bufferGraphics, backgroundImage, width, height);
                        }
                    } else {
                        Board.this.paintBackground(bufferGraphics, backgroundImage, width, height);
                    }
                    if (backdrop != null) {
                        backdrop.paint(graphics, 0, 0, width, height, canvas, canvas);
                    }
                    paintCanvas(bufferGraphics, width, height, canvas, entriesById);
                    TextUtil.setTextAntialiasing(bufferGraphics, false);
                    TextUtil.setFractionalMetrics(bufferGraphics, false);
                    // positions gives the first and last visible row. The loop draws from the
                    // first cell of the first row until it passes the last row.
                    int[] positions = incrementUsage();
                    int row = positions[0];
                    int lastRow = positions[1];
                    int col;
                    bufferGraphics.setFont(defaultFont2);
                    bufferGraphics.drawString("", 0, 0);
                    Font currentFont = defaultFont2;
                    boolean more = true;
                    int offsetY = rowCursor;
                    int jointRow = -1;
                    int spanCount = 1;
                    int spanRow = -1;
                    // cellMetrics[1][r] is the index of the first cell of row r, so col starts at
                    // the first visible cell.
                    lineEnd = cellMetrics[1][row];
                    col = lineEnd;
                    int prevX = 0;
                    layoutRow(width, row);
                    // Colour changes in the cells above the visible area are replayed so the first
                    // visible cell starts with the right base colour.
                    for (int idx = 0; idx < col; idx++) {
                        baseColor = resolveColor(idx, baseColor);
                    }
                    PropertyImage cellImage = null;
                    int lastStyle = -1;
                    int lineY = 0;
                    boolean firstFlag = true;
                    Color selectColor = null;
                    // The painting starts inside a selection when the first visible cell lies
                    // between caretCol and breakCol, so fill begins at once.
                    if (caretCol < col && breakCol > col) {
                        selectColor = linkColor;
                    }
                    int groupStart = -1;
                    Color debugColor = null;
                    // groupStart is the last cell with no colour (an image or tag cell). It is
                    // reset once a coloured cell follows it by more than one position.
                    for (; col < rowCount && more; col++) {
                        if (colors[col] == null) {
                            groupStart = col;
                        } else if (col > groupStart + 1) {
                            groupStart = -1;
                        }
                        boolean styleChanged = false;
                        boolean hasUnderline = false;
                        // Reaching the first cell of the next row moves to that row. more becomes
                        // false once the row before the move was past lastRow, which ends the loop
                        // after this cell.
                        if (cellMetrics[1][row + 1] == col) {
                            more = (row <= lastRow);
                            row++;
                            styleChanged = true;
                        }
                        // Row style is looked up only on a new row, and the underline flag only
                        // when the style key differs from the last one.
                        if (styleChanged || firstFlag) {
                            styleChanged = true;
                            firstFlag = false;
                            int styleKey = cellMetrics[4][row];
                            if (lastStyle != styleKey) {
                                lastStyle = styleKey;
                                hasUnderline = hasFlag(styleKey, 3);
                            }
                        }
                        // Translation is applied as a delta from prevX, so the total shift always
                        // equals this cell's offset. The final translate(-prevX, 0) after the loop
                        // undoes it.
                        int offsetX = isAligned(row, col);
                        bufferGraphics.translate(offsetX - prevX, 0);
                        prevX = offsetX;
                        if (styleChanged) {
                            applyRowStyle(bufferGraphics, row, lastStyle);
                            layoutRow(width, row);
                            if (hasUnderline && borderColor3 != null) {
                                bufferGraphics.setColor(borderColor3);
                                int cellX0 = cellX(lastStyle);
                                int cellW = cellW(lastStyle);
                                int underlineY = lineY;
                                bufferGraphics.drawLine(cellX0 + 4, underlineY, cellX0 + cellW - 6, underlineY);
                            }
                        }
                        // Marker labels are compared by identity with ==. Each marker is its own
                        // instance from newEmptyString(), so a string with equal content does not
                        // match any of them.
                        if (labels[col] == blankText23) {
                            cellImage = null;
                        }
                        // A background image set by an earlier cell (align 1) keeps being drawn
                        // behind each cell. It stops when a cell carries the blankText23 marker.
                        if (cellImage != null) {
                            int span = spanWidth(row, col, true);
                            int textOffset;
                            // At the start of a line, the image span is stretched left across the
                            // translation so the background begins at the cell edge.
                            if (isLineStart(col, row)) {
                                textOffset = -prevX;
                                span += heights[col] + prevX;
                            } else {
                                textOffset = heights[col];
                            }
                            drawCellImage(bufferGraphics, cellImage, textOffset + cellX(cellMetrics[4][row]), span, cellMetrics[0][row] - offsetY, cellMetrics[5][row]);
                        }
                        short styleId = styleIds[col];
                        short colorFlags = cellFlags[col];
                        // blankText8 cells draw their own marker, so they are not treated as
                        // bit-flagged text.
                        boolean bitSet = Board.this.isBitSet(colorFlags) && (labels[col] != blankText8);
                        if (bitSet) {
                            markLine(row, col, width);
                        }
                        if (labels[col] == blankText9) {
                            drawFragment(bufferGraphics, colorToInt(colors[col]), cellStart(col, row), cellMetrics[0][row] - offsetY, cellMetrics[5][row], fonts[col]);
                        } else if (labels[col] == widgetMarker) {
                            Choice choice = Board.this.getRecordAt(colorToInt(colors[col]));
                            if (choice != null) {
                                choice.paint(bufferGraphics, cellStart(col, row), cellMetrics[0][row] - offsetY, cellMetrics[5][row], fonts[col]);
                            }
                        } else if (labels[col] == blankText31) {
                        } else if (labels[col] == blankText32) {
                            // The next spanCount rows from spanRow form a run. The overflow mark
                            // is drawn only on its last row (spanRow + spanCount - 1).
                            spanCount = colorToInt(colors[col]);
                            spanRow = row;
                        } else if (labels[col] == blankText19 || labels[col] == blankMarker) {
                            baseColor = resolveColor(col, baseColor);
                        } else if (labels[col] == blankText26 || labels[col] == blankText27 || labels[col] == blankText28 || labels[col] == blankText29) {
                            // Opacity set here applies to all later cells until another opacity
                            // cell changes it.
                            opacity = parseScale(labels[col]);
                        } else if (labels[col] == blankText30) {
                            Slot slot = Board.this.getScaleAt(colorToInt(colors[col]));
                            if (slot != null) {
                                if (slot.value >= 0) {
                                    opacity = scaledOpacity(slot.value);
                                }
                            }
                        } else if (labels[col] == blankText1) {
                            paintBlankRow(row, offsetY, col, prevX);
                        } else if (colors[col] == shadowColor) {
                            overrideColor = paintTaggedText(labels[col], row, offsetY, col, groupStart, prevX, pageList, baseColor);
                        } else if (labels[col] == blankText3) {
                            overrideColor = null;
                        } else if (labels[col] == chartMarker) {
                            paintChart(width, height, row, offsetY, col);
                        } else if (labels[col] == blankText10) {
                            paintTagRow(row, offsetY, col, groupStart, prevX);
                        } else if (labels[col] == tableMarker) {
                            paintTable(row, offsetY, col);
                        } else if (labels[col] == barMarker) {
                            paintBar(row, offsetY, col);
                        } else if (labels[col] == blankText8) {
                            drawMarker(bufferGraphics, colorToInt(colors[col]), cellStart(col, row), cellMetrics[0][row] - offsetY - widths[row] - 13, Board.this.isBitSet(colorFlags));
                        } else if (colors[col] == null) {
                            // A colourless cell with this prefix only sets the underline y used at
                            // the next row change. continue skips the rest, including the debug
                            // overlay.
                            if (labels[col].startsWith(StringLookup.get(30906))) {
                                lineY = cellMetrics[0][row] - offsetY - cellMetrics[5][row] - 1;
                                continue;
                            } else {
                                images = getPosition(labels[col], styleId, images);
                                PropertyImage primary = images[0];
                                PropertyImage secondary = images[1];
                                GridCell cell = null;
                                if (primary != null) {
                                    int rowAscent = rowAscent(row);
                                    int align = primary.getInt(StringLookup.get(31484));
                                    boolean isDisabled = primary.getBoolean(StringLookup.get(31492), false);
                                    // align 1 makes this image the background for following cells,
                                    // -1 clears it, and any other value keeps the current one.
                                    cellImage = align == 1 ? primary : align == -1 ? null : cellImage;
                                    if (align != 1) {
                                        int padX = 0;
                                        int padY = 0;
                                        boolean hasSecond = false;
                                        // For a selected hotspot, the secondary image is drawn in
                                        // place of the primary. In compact mode the image is also
                                        // shifted by 3 and 2 pixels, unless it is disabled.
                                        if (styleId > 0 && CodeViewPanel.this.isHotspotSelected(styleId)) {
                                            hasSecond = true;
                                            if (compact && !isDisabled) {
                                                padX += 3;
                                                padY += 2;
                                            }
                                            if (secondary != null) {
                                                PropertyImage swapTmp = primary;
                                                primary = secondary;
                                                secondary = swapTmp;
                                            }
                                        }
                                        int textX = padX + primary.getInt(StringLookup.get(3238));
                                        int textY = padY + primary.getInt(StringLookup.get(3124));
                                        boolean hasTile = primary.getInt(StringLookup.get(2481), -1) >= 0;
                                        int fontFlags = cellW(rowOf(row));
                                        Dimension dimension = measureImage(primary, CodeViewPanel.this, fontFlags);
                                        int width1 = dimension.width;
                                        int height1 = dimension.height;
                                        Dimension dimension1 = measureImageSize(primary, CodeViewPanel.this, fontFlags);
                                        int width2 = dimension1.width;
                                        int height2 = dimension1.height;
                                        int baseY = cellMetrics[0][row] - offsetY;
                                        int labelY;
                                        if (primary.isSet(StringLookup.get(19705))) {
                                            labelY = baseY - (height2 + this.widths[row]);
                                        } else if (primary.isSet(StringLookup.get(31499))) {
                                            labelY = baseY - rowAscent;
                                        } else {
                                            labelY = baseY - (rowAscent + height2 + 1) / 2;
                                        }
                                        // An image wider than the gap to the next cell on the same
                                        // line, with 2 px allowed, or taller than the row ascent,
                                        // sets relayoutFlag. That forces a layout pass once
                                        // painting ends.
                                        if (col < (rowCount - 1)) {
                                            if (!(isLineEnd(col, row))) {
                                                if (cellStart(col, row) + width1 > cellStart(col + 1, row) + 2) {
                                                    relayoutFlag = 1;
                                                }
                                            }
                                        }
                                        if (rowAscent < height1 - 1) {
                                            relayoutFlag = 1;
                                        }
                                        String labelText = getExtra(col);
                                        if (secondary != null || labelText != null) {
                                            int labelWidth = primary.scaledWidth(CodeViewPanel.this, fontFlags);
                                            int labelHeight = primary.scaledHeight(CodeViewPanel.this);
                                            int centerX = (width2 - labelWidth) / 2;
                                            int centerY = height2 - labelHeight;
                                            String valign = primary.getString(StringLookup.get(31504));
                                            if (valign != null) {
                                                if (StringLookup.get(31516).equals(valign)) {
                                                    centerY = 0;
                                                } else if (StringLookup.get(30407).equals(valign)) {
                                                    centerY = centerY / 2;
                                                }
                                            }
                                            int padLeft = primary.getInt(StringLookup.get(3238)) + primary.getInt(StringLookup.get(31430), centerX);
                                            int padTop = primary.getInt(StringLookup.get(3124)) + primary.getInt(StringLookup.get(31437), centerY);
                                            int imageX = cellStart(col, row) + prevX + padLeft;
                                            cell = new GridCell(imageX, labelY + padTop, labelWidth, labelHeight, col, groupStart, true);
                                            cell.setLabel(labelText);
                                            cell.setColumnIndex(row);
                                            // lineEnds stays parallel to pageList: slot i holds
                                            // the id of region i. The mask turns the short into
                                            // 0..65535, so an id of -1 is stored as 65535.
                                            lineEnds[pageList.size()] = styleId & 0xFFFF;
                                            pageList.addElement(cell);
                                        }
                                        if (primary != null && !isSkipped(primary, col)) {
                                            try {
                                                int srcX = primary.getInt(StringLookup.get(31520), -1);
                                                int srcY = primary.getInt(StringLookup.get(31526), -1);
                                                int srcW = primary.getInt(StringLookup.get(31532), -1);
                                                int srcH = primary.getInt(StringLookup.get(31538), -1);
                                                int shadowSize = primary.getInt(StringLookup.get(6886));
                                                int shadowDx = primary.getInt(StringLookup.get(31544));
                                                int shadowDy = primary.getInt(StringLookup.get(31554));
                                                // Alpha is stored as 0..255 with 255 as the default,
                                                // so missing means opaque. 128 gives about 0.5,
                                                // which is then multiplied by the current opacity.
                                                float alphaF = primary.getInt(StringLookup.get(31561), 255) / 255f;
                                                Color shade = Color.black;
                                                Color shade1 = Color.black;
                                                if (shadowSize > 0) {
                                                    String shadeSpec = primary.getString(StringLookup.get(31569));
                                                    if (shadeSpec != null) {
                                                        shade = parseColor(shadeSpec);
                                                        shade1 = shade;
                                                    }
                                                    String shadeSpec2 = primary.getString(StringLookup.get(31579));
                                                    if (shadeSpec2 != null) {
                                                        shade1 = parseColor(shadeSpec2);
                                                    }
                                                }
                                                // A selected hotspot uses the second shadow colour,
                                                // which falls back to the first when only one is
                                                // given.
                                                if (hasSecond) {
                                                    shade = shade1;
                                                }
                                                if (alphaF < 1) {
                                                    TextUtil.setAlpha(bufferGraphics, alphaF * opacity);
                                                }
                                                int boxX = cellStart(col, row) + textX;
                                                int boxY = labelY + textY;
                                                boolean flagged = isFlagSet(col, 2);
                                                // An overflowing cell is shown as a single mark per
                                                // row. jointRow records the row where it was drawn,
                                                // and later flagged cells on that row draw nothing.
                                                if (!flagged || jointRow != row) {
                                                    if (flagged && cellEnd(row, col) > (cellW(cellMetrics[4][row]) - bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665))) && spanRow + spanCount - 1 == row) {
                                                        int cellX = cellStart(col, row);
                                                        int baseline = cellMetrics[0][row] - offsetY - widths[row];
                                                        if (isFlagSet(col, 1)) {
                                                            int stringWidth = bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665));
                                                            drawGlyphRun(bufferGraphics, bufferGraphics.getColor(), StringLookup.get(8665), cellX, baseline, false, stringWidth);
                                                        }
                                                        bufferGraphics.drawString(StringLookup.get(8665), cellX, baseline);
                                                        jointRow = row;
                                                    } else {
                                                        if (shadowSize > 0 || shadowDy > 0) {
                                                            drawShadowedBox(CodeViewPanel.this, bufferGraphics, boxX, boxY, primary, shadowSize, shadowDx, shadowDy, shade, getBackgroundColor() == null ? Color.lightGray : getBackgroundColor(), dimension1);
                                                        }
                                                        PropertyImage tile = resolver.resolve(primary, col);
                                                        if (hasTile) {
                                                            if (!drawImageLayout(bufferGraphics, tile.getImage(), boxX, boxY, dimension1.width, Board.this)) {
                                                                // If the image is not ready yet, the secondary image
                                                                // is drawn instead. This happens only when the image
                                                                // was not among those drawn in the last completed
                                                                // pass (activeHits).
                                                                if ((secondary != null) && (tile.isLoaded() && (activeHits.get(tile.getImage()) != tile.getImage()))) {
                                                                    drawImageLayout(bufferGraphics, secondary.getImage(), boxX, boxY, dimension1.width, Board.this);
                                                                }
                                                            }
                                                            if (boldEnabled) {
                                                                bufferGraphics.setColor(Color.YELLOW);
                                                                bufferGraphics.drawRect(boxX, boxY, dimension1.width, dimension1.height);
                                                            }
                                                        } else if ((srcX & srcY & srcW & srcH) != -1) {
                                                            int offX = srcX == -1 ? 0 : srcX;
                                                            int offY = srcY == -1 ? 0 : srcY;
                                                            int tileW = srcW == -1 ? dimension1.width - offX : srcW;
                                                            int tileH = srcH == -1 ? dimension1.height - offY : srcH;
                                                            int dx = boxX;
                                                            int dy = boxY;
                                                            int dx2 = dx + tileW;
                                                            int dy2 = dy + tileH;
                                                            if (!bufferGraphics.drawImage(tile.getImage(), dx, dy, dx2, dy2, offX, offY, offX + tileW, offY + tileH, Board.this)) {
                                                                if (secondary != null) {
                                                                    if ((activeHits.get(tile.getImage()) != tile.getImage())) {
                                                                        bufferGraphics.drawImage(secondary.getImage(), dx, dy, dx2, dy2, offX, offY, offX + tileW, offY + tileH, Board.this);
                                                                    }
                                                                }
                                                            }
                                                            if (boldEnabled) {
                                                                bufferGraphics.setColor(Color.GREEN);
                                                                bufferGraphics.drawRect(dx, dy, tileW, tileH);
                                                            }
                                                        } else {
                                                            int drawX = boxX;
                                                            int drawY = boxY;
                                                            if (!tile.draw(bufferGraphics, drawX, drawY, width2, height2, Board.this)) {
                                                                if (secondary != null) {
                                                                    if ((activeHits.get(tile.getImage()) != tile.getImage())) {
                                                                        secondary.draw(bufferGraphics, drawX, drawY, width2, height2, Board.this);
                                                                    }
                                                                }
                                                            }
                                                            if (boldEnabled) {
                                                                bufferGraphics.setColor(Color.BLUE);
                                                                bufferGraphics.drawRect(drawX, drawY, width2, height2);
                                                            }
                                                        }
                                                        // Resets alpha to the frame opacity, which undoes
                                                        // the per-image alpha set above.
                                                        if (alphaF < 1) {
                                                            TextUtil.setAlpha(bufferGraphics, opacity);
                                                        }
                                                        // Loaded images are recorded so the next pass knows
                                                        // they were drawn. The secondary image gets "" as
                                                        // its value, so a lookup against its own image fails
                                                        // and it is not treated as drawn.
                                                        if (tile.isLoaded()) {
                                                            entriesById.put(tile.getImage(), tile.getImage());
                                                        }
                                                        if (secondary != null) {
                                                            if (!entriesById.containsKey(secondary.getImage()) && secondary.isLoaded()) {
                                                                entriesById.put(secondary.getImage(), "");
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e1) {
                                                if (TextUtil.debugEnabled) {
                                                    e1.printStackTrace();
                                                }
                                                TextUtil.report(e1);
                                            }
                                        }
                                    }
                                }
                                setRowEnd(prevX, cell);
                            }
                        } else {
                            if (fonts[col] == null) {
                                paintBarSegment(row, offsetY, col);
                            } else {
                                // Bit-flagged text is drawn in caretColor. Otherwise a colour from
                                // a tagged-text cell, if any, overrides the cell's own colour.
                                Color paintColor = bitSet ? CodeViewPanel.this.caretColor : (overrideColor == null ? colors[col] : overrideColor);
                                bufferGraphics.setColor(paintColor);
                                // The font is switched only when the Font instance changes.
                                // Identity is enough because fonts come from the cell table.
                                if (currentFont != fonts[col]) {
                                    bufferGraphics.setFont(defaultFont2);
                                    bufferGraphics.drawString("", 0, 0);
                                    currentFont = fonts[col];
                                    bufferGraphics.setFont(currentFont);
                                }
                                String textValue = labels[col];
                                if (textValue == null) {
                                    int cellX = cellStart(col, row);
                                    if (selectColor != null) {
                                        Color saved = bufferGraphics.getColor();
                                        bufferGraphics.setColor(selectColor);
                                        bufferGraphics.fillRect(cellX, cellMetrics[0][row] - cellMetrics[5][row] - offsetY, spanWidth(row, col, true), cellMetrics[5][row]);
                                        bufferGraphics.setColor(saved);
                                    }
                                }

                                if (textValue != null) {
                                    // An empty text cell draws only the cursor, and only when the
                                    // cursor is at offset 0 of this cell.
                                    if (textValue.length() <= 0) {
                                        if (col == anchorCell && anchorEnd == 0) {
                                            paintCursor(row, offsetY, col, 0);
                                        }
                                    } else {
                                        boolean flagged = isFlagSet(col, 2);
                                        if (flagged && jointRow == row) {
                                            // nothing to draw
                                        } else if (flagged && cellX(cellMetrics[4][row]) + cellEnd(row, col) > cellX(cellMetrics[4][row]) + cellW(cellMetrics[4][row]) - bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665)) && spanRow + spanCount - 1 == row) {
                                            int cellX = cellStart(col, row);
                                            int baseline = cellMetrics[0][row] - offsetY - widths[row];
                                            if (isFlagSet(col, 1)) {
                                                int stringWidth = bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665));
                                                drawGlyphRun(bufferGraphics, bufferGraphics.getColor(), StringLookup.get(8665), cellX, baseline, false, stringWidth);
                                            }
                                            bufferGraphics.drawString(StringLookup.get(8665), cellX, baseline);
                                            jointRow = row;
                                        } else {
                                            // Text starting with this character is a tag. It is
                                            // drawn as a clickable region, with its own GridCell
                                            // added to pageList and its id to lineEnds.
                                            if (textValue.charAt(0) == '\u657a') {
                                                String[] parts = parseTagSimple(textValue);
                                                toolkit.getFontMetrics(defaultFont2);
                                                int stringWidth = toolkit.getFontMetrics(currentFont).stringWidth(parts[0]);
                                                int baseline = cellMetrics[0][row] - cellMetrics[5][row];
                                                GridCell cell2 = new GridCell(cellStart(col, row) + prevX, baseline - offsetY, stringWidth, cellMetrics[5][row], col, groupStart, true);
                                                cell2.setLabel(textValue);
                                                cell2.setColumnIndex(row);
                                                int padX = 0;
                                                int padY = 0;
                                                boolean isDisabled;
                                                if (styleId > 0 && CodeViewPanel.this.isHotspotSelected(styleId)) {
                                                    if (!bitSet && CodeViewPanel.this.getKindChar(textValue) != 'n') {
                                                        if (baseColor != colors[col]) {
                                                            bufferGraphics.setColor(baseColor);
                                                        } else {
                                                            // When the tag colour equals the base colour, it is
                                                            // switched to white or black by background
                                                            // brightness so it stays readable.
                                                            if (ColorUtil.brightness(getBackgroundColor()) < 650) {
                                                                bufferGraphics.setColor(Color.white);
                                                            } else {
                                                                bufferGraphics.setColor(Color.black);
                                                            }
                                                        }
                                                    }
                                                    isDisabled = CodeViewPanel.this.resolveKind(textValue, true);
                                                    if (compact) {
                                                        padX = 3;
                                                        padY = 2;
                                                    }
                                                } else {
                                                    isDisabled = CodeViewPanel.this.resolveKind(textValue, false);
                                                }
                                                // The underline is drawn only when resolveKind
                                                // reports true and the text has a width.
                                                boolean hasWidth = isDisabled && stringWidth > 0;
                                                int textX = cellStart(col, row) + padX;
                                                int textY = cellMetrics[0][row] - offsetY - widths[row] + padY;
                                                if (isFlagSet(col, 1)) {
                                                    drawGlyphRun(bufferGraphics, bufferGraphics.getColor(), parts[0], textX, textY, hasWidth, stringWidth);
                                                }
                                                bufferGraphics.drawString(parts[0], textX, textY);
                                                if (hasWidth) {
                                                    bufferGraphics.drawLine(textX, textY + 1, textX + stringWidth, textY + 1);
                                                }
                                                lineEnds[pageList.size()] = styleId & 0xFFFF;
                                                pageList.addElement(cell2);
                                            } else {
                                                int cellX = cellStart(col, row);
                                                int baseline = cellMetrics[0][row] - offsetY - widths[row];
                                                // Selection painting has four cases. It starts in
                                                // this cell and runs on, it starts and ends in this
                                                // cell, it ends in this cell, or it passes through
                                                // the whole cell. selectColor carries the open state
                                                // from cell to cell and is cleared where the
                                                // selection ends.
                                                if (col == anchorLine && (caretCol > -1 && breakRow != anchorLine)) {
                                                    selectColor = linkColor;
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, caretCol));
                                                    Color saved = bufferGraphics.getColor();
                                                    bufferGraphics.setColor(selectColor);
                                                    int fillX = stringWidth + cellX;
                                                    int fillY = cellMetrics[0][row] - cellMetrics[5][row] - offsetY;
                                                    int fillW = spanWidth(row, col, true) - stringWidth;
                                                    int fillH = cellMetrics[5][row];
                                                    bufferGraphics.fillRect(fillX, fillY, fillW, fillH);
                                                    bufferGraphics.setColor(saved);
                                                } else if (col == anchorLine && caretCol > -1 && (breakRow == anchorLine && breakCol > caretCol)) {
                                                    Color saved = linkColor;
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, caretCol));
                                                    int stringWidth1 = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(caretCol, breakCol));
                                                    Color saved2 = bufferGraphics.getColor();
                                                    bufferGraphics.setColor(saved);
                                                    int fillX = stringWidth + cellX;
                                                    int fillY = cellMetrics[0][row] - cellMetrics[5][row] - offsetY;
                                                    int fillW = stringWidth1;
                                                    int fillH = cellMetrics[5][row];
                                                    bufferGraphics.fillRect(fillX, fillY, fillW, fillH);
                                                    bufferGraphics.setColor(saved2);
                                                    selectColor = null;
                                                } else if (col == breakRow && (selectColor != null && breakCol > -1)) {
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, breakCol));
                                                    Color saved = bufferGraphics.getColor();
                                                    bufferGraphics.setColor(selectColor);
                                                    int fillX = cellX;
                                                    int fillY = cellMetrics[0][row] - cellMetrics[5][row] - offsetY;
                                                    int fillW = stringWidth;
                                                    int fillH = cellMetrics[5][row];
                                                    bufferGraphics.fillRect(fillX, fillY, fillW, fillH);
                                                    bufferGraphics.setColor(saved);
                                                    selectColor = null;
                                                } else if (selectColor != null) {
                                                    Color saved = bufferGraphics.getColor();
                                                    bufferGraphics.setColor(selectColor);
                                                    int fillX = cellX;
                                                    int fillY = cellMetrics[0][row] - cellMetrics[5][row] - offsetY;
                                                    int fillW = spanWidth(row, col, true);
                                                    int fillH = cellMetrics[5][row];
                                                    bufferGraphics.fillRect(fillX, fillY, fillW, fillH);
                                                    bufferGraphics.setColor(saved);
                                                }

                                                // The cursor is drawn only when anchorEnd lies
                                                // within this cell's text, from 0 to its length
                                                // inclusive.
                                                if (col == anchorCell && (anchorEnd > -1 && anchorEnd <= textValue.length())) {
                                                    paintCursor(row, offsetY, col, bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, anchorEnd)));
                                                }
                                                if (isFlagSet(col, 1)) {
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue);
                                                    drawGlyphRun(bufferGraphics, bufferGraphics.getColor(), textValue, cellX, baseline, false, stringWidth);
                                                }
                                                bufferGraphics.drawString(textValue, cellX, baseline);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Debug overlay that outlines each cell's row box, alternating green and
                        // blue.
                        if (CodeViewPanel.this.italicEnabled) {
                            debugColor = (debugColor == Color.GREEN) ? Color.BLUE : Color.GREEN;
                            bufferGraphics.setColor(debugColor);
                            int dbgX = (cellX(cellMetrics[4][row]) - prevX);
                            int dbgRight = dbgX + cellW(cellMetrics[4][row]);
                            int dbgY = cellMetrics[0][row] - offsetY;
                            int dbgTop = dbgY - cellMetrics[5][row];
                            bufferGraphics.drawRect(dbgX, dbgTop, dbgRight - dbgX, dbgY - dbgTop);
                            bufferGraphics.drawLine(dbgX, dbgTop, dbgRight, dbgY);
                            bufferGraphics.drawLine(dbgRight, dbgTop, dbgX, dbgY);
                        }
                    } // for each cell
                    lastLine = col;
                    bufferGraphics.translate(-prevX, 0);
                    drawBorder(bufferGraphics, width, height);
                    drawFrame(bufferGraphics, size);
                    addMarkRect(pageList, lineEnds);
                    bufferGraphics.setColor(activeColor);
                    // borderFlags bits: 1 for left, 2 for top, 4 for right and 8 for bottom edge.
                    if ((borderFlags & 1) != 0)
                        bufferGraphics.drawLine(0, 0, 0, height);
                    if ((borderFlags & 2) != 0)
                        bufferGraphics.drawLine(0, 0, width, 0);
                    if ((borderFlags & 4) != 0)
                        bufferGraphics.drawLine(width - 1, 0, width - 1, height);
                    if ((borderFlags & 8) != 0)
                        bufferGraphics.drawLine(0, height - 1, width, height - 1);
                    if (labelBars != null) {
                        Enumeration enumeration = labelBars.keys();
                        int tagY = 6;
                        while (enumeration.hasMoreElements()) {
                            String key = (String) enumeration.nextElement();
                            Object[] os = (Object[]) (Object[]) labelBars.get(key);
                            Color[] colors = (Color[]) (Color[]) os[0];
                            int intValue = ((Integer) os[1]).intValue();
                            // Each entry eases its current width toward its target by one step per
                            // frame, and another repaint is requested until the two match. A
                            // negative width hides the bar, and a hidden bar takes no vertical
                            // slot.
                            int b = CodeViewPanel.easeTowards(intValue, ((Integer) os[2]).intValue());
                            os[2] = new Integer(b);
                            if (b != intValue) {
                                logger.requestRepaint(CodeViewPanel.this, -1.0F);
                            }
                            if (b >= 0) {
                                drawGradientStrips(bufferGraphics, 4, tagY, b, 18, colors);
                                bufferGraphics.setColor(Color.white);
                                bufferGraphics.setFont(CodeViewPanel.defaultFont(true, false, 15));
                                bufferGraphics.drawString(key, 9, tagY + 18 - 4);
                                tagY += 24;
                            }
                        }
                    }
                    if (layout != null) {
                        layout.paint(bufferGraphics, width, height);
                        logger.recordPaintTime(Board.this, System.currentTimeMillis() - now);
                    }
                    graphics.drawImage(buffer, 0, 0, Board.this);
                } // end painting
                // Swap: the tables filled this pass become the active ones for hit testing and the
                // next image fallback check. The old active ones become scratch and are cleared at
                // the start of the next pass.
                Hashtable hashtable = activeHits;
                activeHits = entriesById;
                entriesById = hashtable;
                Vector vector = regions;
                regions = pageList;
                pageList = vector;
                int[] swap = activeRegionIds;
                activeRegionIds = lineEnds;
                lineEnds = swap;
                // A pending dirtyFlag clears compact mode once a full frame has used it.
                if (dirtyFlag) {
                    dirtyFlag = false;
                    compact = false;
                }
                painting = false;
                // Cells that overflowed their slots, or a pending wrap, trigger a layout rebuild
                // and one more repaint.
                if (relayoutFlag != 0 || wrapping) {
                    wrapping = false;
                    invalidateLayout(true);
                    closed = true;
                }
                updateHover(false);
                // setShown is given true once the content height reaches the board height.
                setShown((end >= size.height));
                // closed means the frame is not final (animation, auto refresh, relayout), so it
                // repaints at once. Otherwise a repaint is only queued through logger.
                if (closed) {
                    repaint();
                } else if (repaintFlag != 0) {
                    logger.requestRepaint(canvas, -1.0F);
                }
            } // paint

        } // lineLayout
    }
}
