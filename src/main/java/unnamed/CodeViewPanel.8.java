package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class CodeViewPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener,
      MouseListener, MouseMotionListener, ViewerHost, PropertyChangeListener {

   private static final Object lock = StringLookup.get(30278);

   public DataSource dataSource = null;
   public Board board = null;
   private LayoutCache layoutCache = null;

   private Generator generator;

   public final PropertyChangeSupport propertyChangeManager = new PropertyChangeSupport(this);

   private int issue = 0;
   private LayoutCache structure = null;
   private LayoutCache secondaryStructure = null;
   private String primaryName = null;
   private String secondaryName = null;
   private boolean active = false;
   private Rectangle popupBounds = null;
   private Rectangle linkBounds = null;

   private boolean allowHighlighting = false;
   private String linkTarget = null;
   private short endPage = -1;

   public Color highlightColor = null;
   private String label;

   private int width;
   private int height;
   private int anchorRow;

   private Color backgroundColor = new Color(192, 192, 192);
   private Color outerBackgroundColor = backgroundColor;
   private Color borderColor;
   private Color shadowColor;
   public Color frameColor = null;
   public Color textColor = Color.white;
   private Color valueColor = new Color(28, 81, 128);
   private Color valueColor2 = new Color(33, 161, 33);

   private int size = -1;
   public String fontTag = StringLookup.get(12109);
   public String fontFace = StringLookup.get(12111);
   public String boldColorTag = StringLookup.get(12113);
   private int alphaPercent = 0;

   private int runTimeErrorLine = -1;

   private int radius = 0;
   // marker labels, compared by identity
   private static final String escapeString = newEmptyString();
   private static final String GREEN_STRING = newEmptyString();
   private static final String RED_STRING = newEmptyString();
   public static final String tabString = newEmptyString();
   private static final String spaceString = newEmptyString();

   private AppContext logger = null;
   private Object genPeer = this;
   private ActionListener recipient;
   private ActionListener eventListener;
   private ActionEvent clickEvent;
   private ActionEvent releaseEvent;
   private boolean autoScroll = false;

   private boolean refreshBuffer = false;

   public String mapName = null;

   private Vector hotspots;
   private boolean compactMode;

   private boolean flipflop = false;

   public String fname;

   private boolean autoRepaint = true;

   // mouse coordinates
   int mouseX;
   int mouseY;

   private volatile boolean dragging;
   private volatile boolean cDragging;

   public int fontSize;
   public int rightInset;
   private int eventId;

   public class Board extends Container implements Paintable, Scrollable, Selectable {

      private class LineLayout {

         private int columnCapacity = 3;
         private int marginLeft = 3;
         private int columnCount = 0;
         private int rowCount = 0;
         private byte alignment = 0;
         private byte alignments[];
         private int cellMetrics[][];
         private int heights[];
         private int widths[];
         private short styleIds[];
         private short cellFlags[];
         private String labels[];
         private byte flags[];
         private int mouseRow = -1;
         private int anchorLine = -1;
         private int caretCol = -1;
         private int breakRow = -1;
         private int breakCol = -1;
         private int alignMode = 0;
         private Font fonts[];
         private Color colors[];
         private Hashtable byKey = new Hashtable();
         private Hashtable byValue = new Hashtable();
         private Hashtable byIndex = new Hashtable();
         private Hashtable byName = new Hashtable();
         private Stream resolver;

         public boolean changed;
         private int lastTick;

         private int leftMargin = 0;
         private int pendingEnd = 0;
         private Vector overflowRows = new Vector( 10 );
         private int rowCursor = 0;
         private StringBuffer buffer;
         private int textLength = 0;


         private int lineHeight = 0;
         private int elapsed = 0;
         private double ratio = 0;

         private final Object[] layoutColumns(String widths, int maxWidth) {
            String borders[] = AppContext.split(widths, '|');
            int maxColumns = borders.length - 1;
            if (borders[maxColumns].endsWith(StringLookup.get(31201))) {
               borders[maxColumns] = borders[maxColumns].substring(0, borders[maxColumns].lastIndexOf(StringLookup.get(31201)));
            }

            int minWidth[] = new int[maxColumns];
            int maxWidth2[] = new int[maxColumns];
            int resizeStep[] = new int[maxColumns];
            for (int j = 0; j < maxColumns; j++) {
               maxWidth2[j] = 10000000;
            }
            int flags[] = new int[maxColumns];
            Object menu[] = new Object[maxColumns];
            int weight[] = new int[maxColumns];

            for (int i = 0; i < borders.length - 1; i++) {
               String l[] = AppContext.split(borders[i + 1], ',');
               for (int j = 0; j < l.length; j++) {
                  String name = l[j];
                  try {
                     if (name.equals(StringLookup.get(31763))) {
                        flags[i] ^= 1;
                     } else if (name.equals(StringLookup.get(31770))) {
                        flags[i] ^= 2;
                     } else if (name.equals(StringLookup.get(31777))) {
                        flags[i] ^= 3;
                     } else if (name.startsWith(StringLookup.get(31784))) {
                        minWidth[i] = Integer.parseInt(name.substring(3));
                     } else if (name.startsWith(StringLookup.get(31788))) {
                        String m[] = AppContext.split(name.substring(StringLookup.get(31788).length()), ';');
                        for (int k = 0; k < m.length; k++) {
                           m[k] = StringLookup.get(1600) + m[k];
                        }
                        menu[i] = m;
                     } else if (name.startsWith(StringLookup.get(31795))) {
                        maxWidth2[i] = Integer.parseInt(name.substring(3));
                     } else if (name.startsWith(StringLookup.get(3393))) {
                        resizeStep[i] = Integer.parseInt(name.substring(4));
                     } else if (name.startsWith(StringLookup.get(2489))) {
                        weight[i] = Integer.parseInt(name.substring(1));
                     } else {
                        minWidth[i] = Integer.parseInt(name);
                        maxWidth2[i] = minWidth[i];
                     }
                  } catch (Exception e) {
                     System.err.println(StringLookup.get(31799) + name + StringLookup.get(7480));
                  }
               }
            }

            // balanced width calculator for all columns
            int rWidth[] = new int[maxColumns];
            int currentWidth = Board.this.baseLine;
            int last = Board.this.baseLine + 1;
            int correctionFactor = 1;
            boolean alreadyCloseToFit = false;
            // hand out the remaining width by weight until it is used up or stops changing
            while (currentWidth > 0 && correctionFactor > 0 && (last > currentWidth || !alreadyCloseToFit)) {
               correctionFactor = 0;
               alreadyCloseToFit = last == currentWidth;
               last = currentWidth;
               for (int i = 0; i < maxColumns; i++) {
                  if (rWidth[i] < minWidth[i]) {
                     currentWidth -= minWidth[i] - rWidth[i]; // subtract correction to minimum
                     rWidth[i] = minWidth[i];
                  }
                  // can grow?
                  if (rWidth[i] < maxWidth2[i]) {
                     correctionFactor += weight[i];
                  }
               }
               float fWidth = (float) currentWidth / correctionFactor;
               for (int i = 0; i < maxColumns; i++) {
                  // cap width
                  int wWidth = Math.min(maxWidth2[i] - rWidth[i], Math.round(fWidth * weight[i]));
                  if (wWidth > currentWidth) {
                     wWidth = currentWidth;
                  }
                  if (wWidth >= 0) {
                     int correction = rWidth[i] + wWidth;
                     // align width to the column's resize step
                     if (resizeStep[i] > 0) {
                        correction -= Math.max(0, correction - minWidth[i] + resizeStep[i]) % resizeStep[i];
                        if (correction < minWidth[i]) {
                           correction = minWidth[i];
                        }
                        if (alreadyCloseToFit && resizeStep[i] <= currentWidth && correction + resizeStep[i] <= maxWidth2[i]) {
                           correction += resizeStep[i];
                        }
                        wWidth = correction - rWidth[i];
                     }
                     rWidth[i] = correction;
                     currentWidth -= wWidth;
                  }
               }
            }
            // the last four slots hold saved position, span, position and flags
            Object result[] = new Object[maxColumns + 4];
            int currentX = 0;
            for (int i = 0; i < maxColumns; i++) {
               result[i] = new Integer(placeCell(currentX, rWidth[i], flags[i], menu[i]));
               currentX += rWidth[i];
            }

            this.setSpan(result, maxWidth);
            this.setPosition(result, 0);
            this.saveLastPosition(result);
            this.setFlags(result, 0);
            cellMetrics[0][columnCount] -= cellMetrics[5][columnCount];
            cellMetrics[5][columnCount] = 0;
            this.widths[columnCount] = 0;
            leftMargin = 0;
            return result;
         }

         public void setPosition(Object[] row, int i) {
            row[row.length - 2] = new Integer(i);
         }

         public int getPosition(Object[] row) {
            return ((Integer) row[row.length - 2]).intValue();
         }

         public void saveLastPosition(Object[] row) {
            row[row.length - 4] = row[row.length - 2];
         }

         public int getSavedPosition(Object[] row) {
            return ((Integer) row[row.length - 4]).intValue();
         }

         private final void adjustPosition(Object[] row, int i) {
            int fWidth = cellMetrics[0][columnCount] - cellMetrics[5][columnCount];    // exclude padding
            if (getPosition(row) < fWidth) {
               this.setPosition(row, fWidth);
            }
            spaceRow(row, alignMode);
         }

         private final void setSpan(Object[] row, int span) {
            row[row.length - 3] = new Integer(span);
         }

         private final int getSpan(Object row[]) {
            return ((Integer) row[row.length - 3]).intValue();
         }

         private final void setFlags(Object[] row, int span) {
            row[row.length - 1] = new Integer(span);
         }

         private final int getFlags(Object row[]) {
            return ((Integer) row[row.length - 1]).intValue();
         }

         // remove everything before the given row and shift the rest to the start
         private final void trimLines(int row0) {
            synchronized (monitor) {
               AppContext.log(StringLookup.get(31724));
               {
                  int minX = cellMetrics[0][row0];
                  int maxX = cellMetrics[1][row0];
                  byKey = new Hashtable();
                  byValue = new Hashtable();
                  byName = new Hashtable();
                  resolver = new Stream(logger);

                  int csrcIndex = 0;
                  for (int ii = maxX; ii <= rowCount; ii++) {
                     if (labels[csrcIndex] == CodeViewPanel.GREEN_STRING || labels[csrcIndex] == CodeViewPanel.RED_STRING) {
                        forgetItem(CodeViewPanel.assignActionListener(colors[csrcIndex]));
                     }
                     labels[csrcIndex] = labels[ii];
                     flags[csrcIndex] = flags[ii];
                     fonts[csrcIndex] = fonts[ii];
                     colors[csrcIndex] = colors[ii];
                     heights[csrcIndex] = heights[ii];
                     styleIds[csrcIndex] = styleIds[ii];
                     cellFlags[csrcIndex] = cellFlags[ii];
                     csrcIndex++;
                  }
                  csrcIndex = 0;
                  for (int ii = row0; ii <= columnCount; ii++) {
                     alignments[csrcIndex] = alignments[ii];
                     cellMetrics[0][csrcIndex] = cellMetrics[0][ii] - minX;
                     cellMetrics[1][csrcIndex] = cellMetrics[1][ii] - maxX;
                     cellMetrics[2][csrcIndex] = cellMetrics[2][ii];
                     cellMetrics[3][csrcIndex] = cellMetrics[3][ii];
                     cellMetrics[4][csrcIndex] = cellMetrics[4][ii];
                     cellMetrics[5][csrcIndex] = cellMetrics[5][ii];
                     cellMetrics[6][csrcIndex] = cellMetrics[6][ii];
                     widths[csrcIndex] = widths[ii];
                     csrcIndex++;
                  }
                  rowCount -= maxX;
                  columnCount -= row0;
                  textLength -= maxX;
                  if (textLength < 0) {
                     textLength = 0;
                  }
                  trimBuffer();
                  // move scroll position
                  setScroll(rowCursor - minX);
                  lineHeight -= minX;
                  if (CodeViewPanel.this.autoScroll) {
                     ratio -= (double) minX;
                  }
                  dataSource.setValues(rowCursor, Board.this.viewHeight, 0, getTotalWidth());
                  dataSource.setValue(dataSource.getValue());
                  AppContext.log(StringLookup.get(31759));
                  if (overflowRows.size() > columnCount) {
                     relayout(true);
                  }
               }
            }
         }

         public int getScroll() {
            return rowCursor;
         }

         public void setScroll(int i) {
            if (CodeViewPanel.this.autoRepaint == false) {
               return;
            }
            int p = Board.this.viewHeight;
            if (p < 0) {
               p = 0;
            }
            rowCursor = i;
            // bounds check
            if (rowCursor + p >= getTotalWidth()) {
               rowCursor = getTotalWidth() - p;
            }
            if (rowCursor < 0) {
               rowCursor = 0;
            }
         }


         public int getMaxWidth() {
            int maxWidth = 0;
            for (int ii = 0; ii <= columnCount; ii++) {
               int tmp = cellMetrics[2][ii];
               if (maxWidth < tmp) {
                  maxWidth = tmp;
               }
            }
            return maxWidth;
         }

         public int getTotalWidth() {
            return cellMetrics[0][columnCount] + 6 + (CodeViewPanel.this.flipflop ? 10 : 0);
         }

         private final void reset() {
            clearRows();
            this.changed = false;
            this.alignments[0] = 0;
            cellMetrics = new int[7][cellMetrics[0].length];
            cellMetrics[1][1] = -1;
            cellMetrics[0][0] = 2;
            this.heights[0] = CodeViewPanel.this.fontSize;
            this.leftMargin = 0;
            this.pendingEnd = 0;
            this.lineHeight = 0;
            this.rowCount = 0;
            this.textLength = 0;
            this.columnCount = 0;
            this.alignment = 0;
            this.lastTick = -1;
         }

         // lays all rows out again when the size changed or when forced
         public void relayout(boolean clipHidden) {
            synchronized (monitor) {
               CodeViewPanel.this.refreshBuffer = true;
               autoRefresh = true;
               int lastRowCount = rowCount;
               Dimension d = Board.this.getSize();
               if (d.width - CodeViewPanel.this.rightInset != baseLine || d.height != viewHeight || clipHidden) {
                  int oldLineHeight = lineHeight;
                  baseLine = d.width - CodeViewPanel.this.rightInset;
                  viewHeight = d.height;
                  int cellMetrics2[][] = cellMetrics;
                  int columnCount2 = columnCount;
                  reset();
                  int r2 = 0;
                  int tmp[] = new int[] { 1 };
                  for (int r = 0; r < lastRowCount; r++) {
                        r2 = findRow(cellMetrics2, columnCount2, r2, r);
                        appendText(labels[r], fonts[r], (colors[r]), styleIds[r], cellFlags[r], flags[r], tmp);
                  }
                  CodeViewPanel.this.runTimeErrorLine = 0;
                  int width2 = getTotalWidth();
                  lineHeight = oldLineHeight > width2 ? width2 : oldLineHeight;
                  // adjust line position to current bounds
                  setScroll(getScroll());
               }
               CodeViewPanel.this.propertyChangeManager.firePropertyChange(StringLookup.get(3603), Boolean.FALSE, Boolean.TRUE);
               autoRefresh = false;
            }
            Board.this.repaint();
         }

         private final int findRow(int[][] cellMetrics2, int columnCount2, int r2, int r) {
            while (r2 < columnCount2 &&
                  r > cellMetrics2[1][r2 + 1]) {
               r2++;
            }
            CodeViewPanel.this.runTimeErrorLine = cellMetrics2[3][r2];
            return r2;
         }

         // keeps the text buffer bounded by dropping its oldest third
         private final void trimBuffer() {
            if (buffer.length() > 150000) {
               String s = buffer.toString();
               buffer = new StringBuffer(150000);
               buffer.append(StringLookup.get(31399));
               buffer.append(s.substring(s.length() / 3 + 1));
            }
         }

         // character offset of the text at the given point
         public int getCharIndex(int x, int y, boolean preferAbove) {
            int count = 0;
            int row;
            for (row = 0; row < cellMetrics[1].length; row++) {
               int bottom = cellMetrics[0][row] - rowCursor;
               int padding = cellMetrics[5][row];
               if (y <= bottom && y >= bottom - padding) {
                  break;
               }
            }
            if (cellMetrics[1].length <= row) {
               for (int n = 0; n < rowCount; n++) {
                  count += labels[n] == null ? 1 : labels[n].length();
               }
               return count;
            }
            if (preferAbove && heights[cellMetrics[1][row]] >= x) {
               row--;
            }
            int first = cellMetrics[1][row];
            int last = cellMetrics[1].length <= row ? rowCount : cellMetrics[1][row + 1] - 1;
            if (last < 0) {
               last = rowCount;
            }
            int cell;
            for (cell = 0; cell < first; cell++) {
               count += labels[cell] == null ? 1 : labels[cell].length();
            }
            for (; x > heights[cell + 1] && cell < last; cell++) {
               count += labels[cell] == null ? 1 : labels[cell].length();
            }
            Font font = fonts[cell];
            if (font != null) {
               if (cell <= last && labels[cell] != null) {
                  FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                  int position = heights[cell];
                  int n = 0;
                  for (; n < labels[cell].length() && position < x; position = heights[cell]
                        + fontMetrics.stringWidth(labels[cell].substring(0, n + 1)), n++) {
                     count++;
                  }
                  if (position > x) {
                     count--;
                  }
               } else {
                  count++;
               }
            }
            return count;
         }

         public boolean handleClick(int x, int y, boolean clicked, boolean shiftDown, boolean controlDown, boolean altDown,
               boolean pressed) {
            if (pressed) {
               CodeViewPanel.this.size = -1;
            }
            if (CodeViewPanel.this.compactMode) {
               return false;
            }
            int row = this.columnCount;
            if (!shiftDown && !altDown) {
               try {
                  for (int n = CodeViewPanel.this.hotspots.size() - 1; n >= 0; n--) {
                     Rectangle rectangle = (Rectangle) CodeViewPanel.this.hotspots.elementAt(n);
                     if (rectangle instanceof LinkArea) {
                        LinkArea area = (LinkArea) rectangle;
                        String target = area.getTarget();
                        if (target != null && !AppContext.isBlank(target)
                              && rectangle.inside(CodeViewPanel.this.mouseX, CodeViewPanel.this.mouseY)) {
                           if (target.charAt(0) != '\u657a') {
                              target = "" + target;
                           }
                           activateLink(clicked, shiftDown, controlDown, altDown, area.getIndex(), area.getStyleIndex(),
                                 target, pressed, area.down != pressed);
                           return true;
                        }
                     }
                  }
               } catch (ArrayIndexOutOfBoundsException e) {}
            }
            if (pressed) {
               for (; row >= 0; row--) {
                  int bottom = cellMetrics[0][row];
                  int padding = cellMetrics[5][row];
                  if (y <= bottom && y > bottom - padding && clickRow(row, x, clicked, shiftDown, controlDown, altDown)) {
                     return true;
                  }
               }
               if (clickLinkArea(clicked, altDown, shiftDown, controlDown)) {
                  return true;
               }
               if (CodeViewPanel.this.active
                     && (CodeViewPanel.this.linkBounds != null && CodeViewPanel.this.linkBounds.contains(x, y))) {
                  CodeViewPanel.this.logger.putProperty(CodeViewPanel.this.linkTarget, StringLookup.get(31392));
                  CodeViewPanel.this.logger.execute(StringLookup.get(19523) + AppContext.separator + CodeViewPanel.this.linkTarget);
                  return true;
               }
               if (CodeViewPanel.this.eventListener != null) {
                  CodeViewPanel.this.eventListener.actionPerformed(clicked ? CodeViewPanel.this.clickEvent : CodeViewPanel.this.releaseEvent);
               }
               CodeViewPanel.this.dragging = Board.this.dragEnabled;
            }
            return false;
         }

         private final boolean clickLinkArea(boolean clicked, boolean altDown, boolean shiftDown, boolean controlDown) {
            for (int n = CodeViewPanel.this.hotspots.size() - 1; n >= 0; n--) {
               Rectangle rectangle = (Rectangle) CodeViewPanel.this.hotspots.elementAt(n);
               if (rectangle.inside(CodeViewPanel.this.mouseX, CodeViewPanel.this.mouseY) && rectangle instanceof LinkArea) {
                  LinkArea area = (LinkArea) rectangle;
                  if (area.isActive()) {
                     String target = area.getTarget();
                     if (target != null) {
                        openLink(clicked, target.hashCode(), '\u657a' + target, altDown, shiftDown, controlDown);
                        return true;
                     }
                  }
               }
            }
            return false;
         }

         private final boolean clickRow(int row, int x, boolean clicked, boolean shiftDown, boolean controlDown, boolean altDown) {
            if (row <= columnCount) {
               int first = cellMetrics[1][row];
               int last;
               if (row < columnCount) {
                  last = cellMetrics[1][row + 1] - 1;
               } else {
                  last = rowCount;
               }
               int cell = findCell(row, x, first, last);
               if (cell <= last) {
                  int styleCell = -1;
                  if (colors[cell] == null) {
                     styleCell = cell;
                     if (cell < last) {
                        cell++;
                     }
                  }
                  String text = labels[cell];
                  if (text != null) {
                     if (text.length() == 0) {
                        if (text == CodeViewPanel.escapeString) {
                           openSection(CodeViewPanel.assignActionListener(colors[cell]), cellFlags[cell], false);
                           return true;
                        }
                        if (text == CodeViewPanel.RED_STRING) {
                           EmbeddedWidget widget = Board.this.getWidget(CodeViewPanel.assignActionListener(colors[cell]));
                           if (widget != null && widget.isVisible() && widget.isEnabled()) {
                              String command = widget.getCommand();
                              if (command != null) {
                                 openLink(clicked, cell, '\u657a' + command, altDown, shiftDown, controlDown);
                              }
                           }
                           return true;
                        }
                        if (text == CodeViewPanel.GREEN_STRING) {
                           focusWidget(CodeViewPanel.assignActionListener(colors[cell]));
                           CodeViewPanel.this.board.requestFocus();
                           return true;
                        }
                        if (text == CodeViewPanel.tabString) {
                           InlineComponent component = Board.this.getInlineComponent(CodeViewPanel.assignActionListener(colors[cell]));
                           int top = cellMetrics[0][row] - rowCursor;
                           component.click(row, x, getCellStart(row, cell), top, clicked, shiftDown, controlDown, altDown,
                                 CodeViewPanel.this);
                           return true;
                        }
                     }
                     // labels starting with '\u657a' are links
                     boolean isLink = text.length() > 0 && text.charAt(0) == '\u657a';
                     if (!clicked && shiftDown) {
                        if (buffer != null && buffer.length() > 0) {
                           String selection = getTextAt(cell);
                           if (CodeViewPanel.this.recipient != null) {
                              CodeViewPanel.this.recipient.actionPerformed(
                                    new ActionEvent(CodeViewPanel.this.genPeer, 0, StringLookup.get(3141) + selection, 0));
                           }
                           if (!(CodeViewPanel.this.recipient instanceof TextActionHandler) && CodeViewPanel.this.logger != null) {
                              CodeViewPanel.this.logger.processText(selection);
                           }
                        }
                        return true;
                     }
                     if (isLink && CodeViewPanel.this.logger != null) {
                        activateLink(clicked, shiftDown, controlDown, altDown, cell, styleCell, text, true, true);
                        return true;
                     }
                  }
               }
            }
            return false;
         }

         // index of the cell in the row that contains x, or last + 1 when none does
         private final int findCell(int row, int x, int first, int last) {
            if (x < getCellStart(row, first)) {
               first = last + 1;
            }
            for (; first < last && (getCellStart(row, first) > x || getCellStart(row, first + 1) <= x); first++) {}
            if (first == last && x > getCellEnd(row, last)) {
               first = last + 1;
            }
            return first;
         }

         private final void activateLink(boolean clicked, boolean shiftDown, boolean controlDown, boolean altDown, int index,
               int styleIndex, String target, boolean pressed, boolean follow) {
            boolean expanded = false;
            boolean substitute = false;
            Integer integer = null;
            if (follow && styleIndex >= 0) {
               short styleId = styleIds[styleIndex];
               if (styleId != 0) {
                  integer = new Integer(styleId);
                  LayoutCache entry = (LayoutCache) this.byValue.get(integer);
                  if (entry != null) {
                     boolean toggleable = isToggleable(entry);
                     substitute = entry.hasProperty(StringLookup.get(31697));
                     boolean containsKey = byKey.containsKey(integer);
                     expanded = containsKey;
                     if (toggleable) {
                        toggleEntry(integer, containsKey);
                     }
                  }
               }
            }
            CodeViewPanel.this.cDragging = pressed;
            if (expanded) {
               return;
            }
            if (substitute && integer != null) {
               target = CodeViewPanel.replace(CodeViewPanel.replace(target, StringLookup.get(31709), integer.toString()),
                     StringLookup.get(31716), "" + CodeViewPanel.this.fname);
            }
            if (follow) {
               openLink(clicked, index, target, altDown, shiftDown, controlDown);
            }
            if (integer != null) {
               byIndex.put(new Integer(CodeViewPanel.this.eventId), integer);
            }
         }

         public void toggleEntry(Integer integer, boolean remove) {
            if (remove) {
               byKey.remove(integer);
            } else {
               byKey.put(integer, integer);
            }
         }

         private final boolean isToggleable(LayoutCache entry) {
            return entry == null || !entry.hasProperty(StringLookup.get(31683));
         }

         private final boolean hasMarker(LayoutCache entry) {
            return entry.hasProperty(StringLookup.get(31671));
         }
      }

      private LineLayout headerBlock;
      private LineLayout bodyBlock;
      private Hashtable cache;

      private int firstRow = -1;
      private int baseLine = -1;
      private int viewHeight = -1;

      private int cachedLine = -1;
      private int cachedColumn = -1;

      private int dragRow = -1;

      private int anchorIndex = -1;

      private Image bufferImage = null;
      private Graphics2D bufferGraphics = null;

      private Hashtable entries = new Hashtable();
      private Hashtable fontCache = new Hashtable();

      private volatile short flagMask = 0;

      private volatile Set dirtyKeys = new HashSet();

      private boolean autoRefresh = false;

      private Object monitor = new Object();

      private Component focusComponent;

      private boolean wrapping;
      private volatile int generation = 0;

      private volatile boolean painting = false;

      private volatile boolean closed = false;

      public volatile boolean ready = false;

      private volatile boolean scrolling = false;

      private ActionListener mouseForwarder = new ClickHandler();

      public boolean dragEnabled = true;

      long holdUntil = 0;
   }

}
