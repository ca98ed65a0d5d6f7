package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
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
   private  static final Object lock = StringLookup.get(30278);

   public  DataSource document = null;

   /**
    * Buffered canvas area
    */
   public  Board canvas = null;

   private  PropertyImage backgroundImage = null;

   private  Controller controller;

   public  final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

   private  int mode2=0;

   private  PropertyImage firstImage=null, disabledImage=null;

   private  String title=null;

   private  String caption=null;

   private  boolean dirty = false;

   private  Rectangle bounds=null, bounds2=null;

   private  boolean animating2=false, dragging2=false;

   private  String hintKey = null;

   private  short activeAnchor = -1;

   public  Color highlightColor = null;

   public  int borderWidth = 0;

   private  int width, height;

   private  Color fillColor;

   public  Color textColor = Color.white;

   private  Color selectionColor2 = new Color(49, 106, 197), borderColor2 = new Color(28, 81, 128), okColor=new Color(33, 161, 33);

   private  int selectedIndex=-1;

   public  String fontName = StringLookup.get(12109), cancelLabel = StringLookup.get(12111), blueCode = StringLookup.get(12113);

   public  static int defaultBufferSize = 20000;

   public  int bufferLimit = 20000;

   private  static final Color shadowColor = new Color(0, 0, 0);

   private  static final String blankText8 = newEmptyString(), blankText9 = newEmptyString();

   public  static final String widgetMarker = newEmptyString();

   private  static final String blankMarker = newEmptyString(), blankText21 = newEmptyString(), blankText22 = newEmptyString();

   public  static final String delimiter = new StringBuilder().append('\0').append('\ue150').toString();

   private  AppContext logger = null;

   public String name = null;

   private  Vector hitAreas;

   private  int[] hitAreaIds;

   int mouseX, mouseY;

   public  int fontSize;

   private  short alignment;

   public class Board extends Container implements Paintable, Scrollable, Selectable {
      private  LineLayout headerBlock;
      private  LineLayout bodyBlock;
      private  Hashtable cache;
      private  int anchorRow = -1, baseLine=-1, viewHeight=-1, cachedLine=-1, cachedColumn=-1, dragRow=-1, anchorIndex=-1;
      private  Image buffer = null;
      private  Graphics2D bufferGraphics=null;
      private  Hashtable entries = new Hashtable(), fontCache = new Hashtable();
      private  long[] bitFlags = new long[1024];
      private volatile short flagMask = 0;
      private volatile        Set  dirtyKeys  = new HashSet();
      private         boolean autoRefresh = false;
      private         Object monitor = new Object();
      private         Component contentComponent;
      private                 boolean wrapping;
      private volatile int    generation     = 0;
      private         ActionListener refreshListener = new RefreshListener();
      long holdUntil = 0L;
      private         RepaintTask repaintTask;

      final CodeViewPanel getOwner() {return CodeViewPanel.this;}

   private final void createComponent(int row, String buttonName, Font font, Hashtable properties) {
        ActionButton2 component = ActionButton2.create(logger, buttonName);
        component.attach(this);
        component.init();
        component.setFont(font);
  Dimension size = component.preferredSize();
  if (StringLookup.get(8783).equals(properties.get(StringLookup.get(
   6860)))) component.setEnabled(false);
        if (StringLookup.get(8783).equals(properties.get(StringLookup.get(
   29991))) || StringLookup.get(9330).equals(properties.get(
   StringLookup.get(29991)))) component.setVisible(false);
        if (StringLookup.get(11294).equals(properties.get(
   StringLookup.get(29999)))) component.setHidden(true);
        if (StringLookup.get(11294).equals(properties.get(
   StringLookup.get(29999)))) component.setHidden(true);
        String colorStr = (String) properties.get(StringLookup.get(30010));
        if (colorStr != null)
   try { component.setForeground(parseColor(colorStr)); }
            catch (Exception e) {}
        colorStr = (String) properties.get(StringLookup.get(30020));
        if (colorStr != null)
   try { component.setBackgroundColor(parseColor(colorStr)); }
            catch (Exception e) {}
        String name = (String) properties.get(StringLookup.get(
   30038));
        if (name != null) {
   try { component.setFontName(name); component.applyFont();} catch (Exception
      e) {}
        }
        colorStr = (String) properties.get(StringLookup.get(
   30043));
        if (colorStr != null)
   try {
              String[] colors = AppContext.split(colorStr, '~');
              component.setColors(Backdrop.decode(colors[0]), Backdrop.
                decode(colors[1]), Backdrop.decode(colors[2]));
            }
            catch (Exception e) {}
        colorStr = (String) properties.get(StringLookup.get(
   30050));
        if (colorStr != null)
   try {
              String[] colors = AppContext.split(colorStr, '~');
              component.setBorderColors(ActionButton2.makeColors(parseColor(
                colors[0]), parseColor(colors[1]), parseColor(colors[2])));
            }
            catch (Exception e) {}
        String number = (String) properties.get(StringLookup.get(
   30056));
        if (number != null)
   try { component.setMaxLength(Integer.parseInt(number)); } catch (Exception e) {}
        number = (String) properties.get(StringLookup.get(
   30059));
        if (number != null)
   try { component.setColumns(Integer.parseInt(number)); } catch (Exception e) {}
        number = (String) properties.get(StringLookup.get(6854));
        if (number != null)
   try { size.width = Integer.parseInt(number); } catch (Exception
      e) {}
        number = (String) properties.get(StringLookup.get(
   29720));
        if (number == null) number = (String) properties.get(
   StringLookup.get(30062));
        if (number != null)
   try { size.height = Integer.parseInt(number); } catch (Exception e) {}
        if (properties.containsKey(StringLookup.get(
   30069))) component.setEditable(false);
        number = (String) properties.get(StringLookup.get(
   30078));
        if (number != null && component.isEnabled())
   try {
              int delay = Integer.parseInt(number.trim());
              component.setEnabled(false);
              component.setDelay(delay);
            }
            catch (Exception e) {
   e.printStackTrace();
            }

        component.setSize(size);
        component.setLabel((String) properties.get(StringLookup.get(
   30094)), false, false);
        number = (String) properties.get(StringLookup.get(3353));
        if (number != null)
   try {
              int cursor = Integer.parseInt(number);
              component.setCursor(cursor < 0 ? null :
                Cursor.getPredefinedCursor(cursor));
            }
            catch (Exception e) {}
        component.setTooltip((String) properties.get(StringLookup.get(
   30099)));
        this.entries.put(new Integer(row), component);
        ChatWindow.register((Object) this);
  }

  private final void createWidget(int row, Font font, Hashtable properties) {
        TitleBar widget = new TitleBar(logger, this);
        widget.setFont(font);
        widget.loadSettings(properties);
        this.entries.put(new Integer(row), widget);
   }

      /**
       * Collects the selected, text and choice entries of every cached layout.
       */
      public String serializeState() {
         StringBuffer result = new StringBuffer();
         Enumeration layouts = this.cache.elements();
         while (layouts.hasMoreElements()) {
            LineLayout layout = (LineLayout) layouts.nextElement();
            layout.appendSelected(result);
            layout.appendNames(result);
            layout.appendChoices(result);
         }
         return result.toString();
      }

      @Override
      public void processEvent(AWTEvent event) {
         super.processEvent(event);
      }

      /**
       * Returns the area under the pointer, searching the topmost area first.
       */
      public Rectangle getHoverArea() {
         try {
            for (int i = hitAreas.size() - 1; i >= 0; i--) {
               Rectangle area = (Rectangle) hitAreas.elementAt(i);
               if (area.inside(mouseX, mouseY)) {
                  return CodeViewPanel.this.resolveArea(area, hitAreaIds[i]);
               }
            }
            return null;
         } catch (Exception e) {}
         return null;
      }

      public void repaintNow() {
         super.repaint();
      }

      public void resetHeader() {
         this.headerBlock.reset();
      }

      public Integer lookupIndex(String key) {
         return (Integer) this.fontCache.get(key);
      }

      public void holdFor(int millis) {
         holdUntil = Math.max(System.currentTimeMillis() + millis, holdUntil);
      }

      public void releaseHold() {
         holdUntil = 0L;
         repaint();
      }

      private final boolean isHeld() {
         if (holdUntil == 0L) {
            return false;
         }
         if (System.currentTimeMillis() < holdUntil) {
            return true;
         }
         holdUntil = 0L;
         return false;
      }

      /**
       * Repaints now for a non-positive delay, otherwise schedules a repaint,
       * replacing a pending one that would run later.
       */
      public void scheduleRepaint(int delayMillis) {
         long deadline = AppContext.currentNanos() + delayMillis * 1000000L;
         String taskName = StringLookup.get(29969) + toString();
         if (repaintTask != null && repaintTask.isFinished()) {
            repaintTask = null;
         }
         if (repaintTask != null && repaintTask.getDeadline() > deadline) {
            logger.cancelTask(taskName);
            repaintTask = null;
         }
         if (delayMillis <= 0) {
            repaint();
            return;
         }
         if (repaintTask == null) {
            repaintTask = new RepaintTask(deadline, this, taskName);
            logger.schedule(repaintTask);
         }
      }

      private class LineLayout {
         private int columnCapacity=3;

         private  int marginLeft =3;

         /**
          * Index of last valid column
          */
         private int columnCount =0;

         private int rowCount =0;

         private  byte alignment = 0;

         private  byte[] alignments;

         /**
          * Per-line data: [0] holds the line's bottom y, [1] its first cell
          * index and [5] its height.
          */
         private  int[][] cellMetrics;

         private  int[] heights;

         private  int[] widths;

         private  short[] styleIds;

         private  short[] cellFlags;

         private  String[] labels;

         private  byte[] flags;

         private  int index =-1, range =-1, lineIndex =-1, letterIndex =-1, markRow =-1, markColumn =-1;

         private  Object[] attachments=null;

         private  int alignMode=0;

         private  String currentText=null;

         private  Font[] fonts;

         private  Color[] colors;

         private  Hashtable byKey = new Hashtable(), byValue = new Hashtable(), byIndex = new Hashtable(), byName = new Hashtable();

         private  Stream resolver;

         public  boolean active;

         private  int lastKey;

         private  int pendingKey;

         private  int leftPad = 0, leftMargin = 0, pendingEnd = 0, bottomPad = 0, gap = 0;

         private  Vector overflowRows = new Vector(10);

         private  int rowCursor=0;

         private  StringBuffer buffer;

         private  int textLength=0;

         private  int lineHeight=0;

         private  double scale = 1.0;

         private  int elapsed=0;

         private  double ratio=0.0;

         private  int row = -1;

         private  short focusStyle = -1;

         private  short[] progressBuckets = new short[1000];

         private  String[] stringBuffer = new String[2];

         public void release() {
            this.buffer = null;
            this.alignments = null;
            this.cellMetrics = null;
            this.heights = null;
            this.widths = null;
            this.styleIds = null;
            this.cellFlags = null;
            this.labels = null;
            this.flags = null;
            this.fonts = null;
            this.colors = null;
         }

         /**
          * Forwards a mouse event to the text widget in the cell under the pointer.
          */
         public void dispatchMouse(MouseEvent me) {
            int x = me.getX(), y = me.getY() + canvas.getPageWidth();
            for (int i = this.columnCount; i>=0; --i) {
               int height = this.cellMetrics[0][i];
               int descent = this.cellMetrics[5][i];
               if (y <= height && y > height - descent && i <= this.columnCount) {
                  int index = this.cellMetrics[1][i], end;
                  if (i < this.columnCount)
                     end = this.cellMetrics[1][i + 1] - 1;
                  else
                     end = this.rowCount;
                  int cellIndex = this.findCharIndex(i, x, index, end);
                  if (cellIndex <= end) {
                     if (this.colors[cellIndex] == null && cellIndex < end) ++cellIndex;
                     if (this.labels[cellIndex] == blankText9) {
                        GridItem control = Board.this.setLayer(widgetIdOf(this.colors[cellIndex]));
                        if (control != null) {
                           int xPos = me.getX() - this.cellStart(i, cellIndex), yPos = me.getY() - this.cellMetrics[0][i] + this.cellMetrics[5][i] + this.rowCursor;
                           me = new MouseEvent(control, me.getID(), me.getWhen(), me.getModifiers(), xPos, yPos, me.getClickCount(), me.isPopupTrigger(), me.getButton());
                           if (me.getID() == 503 || me.getID() == 506) control.processMouseMotionEvent(me);
                           else control.processMouseEvent(me);
                           control.repaint();
                        }
                     }
                  }
               }
            }
         }

         /**
          * Toggles the row's selection unless it is not a candidate and its entry is absent.
          */
         public void selectRow(int row, short flags, boolean candidate) {
            if (!candidate) {
               Cell record = Board.this.getEntryAt(row);

               if ( (record != null) && (!record.isPresent())) return;
            }
            this.pushChanges(row, flags, true);
         }

         /**
          * Flips the selection bit of the row and fires a change event; when
          * propagating, the dependent entries are updated first.
          */
         public void pushChanges(int row, short flags, boolean propagateDependencies) {
            if (propagateDependencies) {
               Cell[] recs = Board.this.getEntryArray(row);
               if (recs != null) {
                  for (int i=0; i<recs.length; ++i)
                     if (recs[i].getIndex() != row)
                        this.pushChanges(recs[i].getIndex(), recs[i].getFlag(), false);
                  if (Board.this.isBitSet(flags)) return;
               }
            }

            if (propagateDependencies || Board.this.isBitSet(flags)) {
               Board.this.bitFlags[flags >>> 6 & 0x3ff] ^= 1L << (flags & 0x3f);
               boolean selected = Board.this.isBitSet(flags);
               Cell record = Board.this.getEntryAt(row);
               if (record != null)
                  record.setSelected(selected);
               propertyChanges.firePropertyChange(StringLookup.get(18370) + row, !selected, selected);
            }
            if (propagateDependencies)
               canvas.repaint();
        }

         /**
          * Create an empty grid layout
          */
         public LineLayout(int columns, int dataLength) {
            super();

            this.resolver = new Stream(logger);
            this.ensureCapacity(columns, dataLength);
            this.buffer = new StringBuffer(bufferLimit);

            /**
             * Initialise the layout elements
             */

            this.alignments[0] =0;
            this.cellMetrics[0][0] =2;
            this.cellMetrics[0][1] =2;
            this.cellMetrics[0][2] =2;
            this.cellMetrics[1][1] = -1;
            this.heights[0] = fontSize;
            this.styleIds[0] =0;
            this.cellFlags[0] =0;
            this.widths[0] =0;
            leftMargin =0;
            pendingEnd =0;
            this.clearRows();
            lastKey = -1;
         }

         private final void clearRows() {
            this.overflowRows.removeAllElements();
            this.overflowRows.addElement(new Object[]{new Integer(0), new Integer(0), new Integer(0), null});
            this.attachments = null;
         }

   public void appendSelected(StringBuffer buf) {
        for (int i=0; i<this.cellFlags.length; ++i)
            if (this.labels[i] == blankText8 && Board.this.isBitSet(this.cellFlags[i])) {
                if (buf.length() > 0) buf.append(StringLookup.get(18379));
                buf.append(widgetIdOf(this.colors[i]));
            }
  }

   public void appendNames(StringBuffer buf) {
        for (int i=0; i<this.cellFlags.length; ++i)
            if (this.labels[i] == blankText9) {
                if (buf.length() > 0) buf.append(StringLookup.get(18379));
                Color col = this.colors[i];
                buf.append(widgetIdOf(col)).append(':').
  append(escape(Board.this.setLayer(widgetIdOf(col)).getText()));
            }
  }

   public void appendChoices(StringBuffer buf) {
        for (int i=0; i<this.cellFlags.length; ++i)
            if (this.labels[i] == widgetMarker) {
                if (buf.length() > 0) buf.append(StringLookup.get(18379));
                Color col = this.colors[i];
                ChoiceList choice = Board.this.getChoice(widgetIdOf(col));
                buf.append(widgetIdOf(col)).append(':').append(choice.items.elementAt(choice.selected));
            }
  }

   private final String escape(String string) {return string.replace(':', '\u0001').replace(',', '\u0002');}

   private final void ensureCapacity(int requiredCapacity, int requiredMargin) {
            if (requiredCapacity < this.columnCapacity) requiredCapacity = this.columnCapacity;
            if (requiredMargin   < this.marginLeft)     requiredMargin   = this.marginLeft;
            bufferLimit = requiredMargin * 5;
            if (bufferLimit > 150000)
               bufferLimit = 150000;
            byte[] alignments = new byte[requiredCapacity];
            int[][] cellMetrics = new int[7][requiredCapacity];
            int[] widths  = new int[requiredCapacity], heights = new int[requiredMargin];
            short[] styleIds = new short[requiredMargin], cellFlags = new short[requiredMargin];
            String[] labels = new String[requiredMargin];
            byte[] flags = new byte[requiredMargin];
            Font[] fonts  = new Font[requiredMargin];
            Color[] colors = new Color[requiredMargin];

            if (this.alignments != null) System.arraycopy(this.alignments, 0, alignments, 0, this.alignments.length);
            if (this.cellMetrics != null)
               for (int i=0; i<this.cellMetrics.length; ++i)
                  System.arraycopy(this.cellMetrics[i], 0, cellMetrics[i], 0, this.cellMetrics[i].length);
            if (this.widths != null)  System.arraycopy(this.widths, 0, widths, 0, this.widths.length);
            if (this.heights != null)  System.arraycopy(this.heights, 0, heights, 0, this.heights.length);
            if (this.styleIds != null)  System.arraycopy(this.styleIds, 0, styleIds, 0, this.styleIds.length);
            if (this.cellFlags != null)  System.arraycopy(this.cellFlags, 0, cellFlags, 0, this.cellFlags.length);
            if (this.labels != null)   System.arraycopy(this.labels, 0, labels, 0, this.labels.length);
            if (this.flags != null)    System.arraycopy(this.flags,   0, flags,  0, this.flags.length);
            if (this.fonts != null)    System.arraycopy(this.fonts,   0, fonts,  0, this.fonts.length);
            if (this.colors != null)    System.arraycopy(this.colors,   0, colors,  0, this.colors.length);
            this.alignments = alignments;
            this.cellMetrics = cellMetrics;
            this.widths = widths;
            this.heights = heights;
            this.styleIds = styleIds;
            this.cellFlags = cellFlags;
            this.labels = labels;
            this.flags = flags;
            this.fonts = fonts;
            this.colors = colors;

            this.columnCapacity = requiredCapacity;
            this.marginLeft = requiredMargin;
   }

         public String getText4() { return buffer.toString(); }

         public void flushPending(boolean append) {
            if (append) {
               for (; textLength<rowCount; ++textLength) {
                  if (this.getLabel(textLength) == blankText22) buffer.append(StringLookup.get(31877));
                  else if (this.getLabel(textLength) == blankText21) buffer.append(StringLookup.get(30414));
                  buffer.append(this.getLabel(textLength));
               }
            }
            else textLength = rowCount;
         }

         /**
          * Joins the labels of the neighbouring cells that share this cell's style.
          */
         public String getSegment(int row) {
            int start = row, end = row;
            short style = this.styleIds[row];
            if (style > 0) {
               for (; start>0 && this.styleIds[start - 1] == style; --start);
               for (; end<rowCount-1 && this.styleIds[end + 1] == style; ++end);
            }

            String result = this.getLabel(start);
            for (++start; start<=end; ++start)
               result = result + this.getLabel(start);
            return result;
         }

         public String getLabel(int index) {
            try {
               if (this.colors[index] == null) return this.isTextual(index) ? StringLookup.get(31833) : StringLookup.get(3141);
               else if (this.colors[index] == shadowColor) return "";
               else if (this.fonts[index] == null)
                  if (this.labels[index] == null) return StringLookup.get(31839);
                  else return StringLookup.get(8693);
               else if (this.labels[index] == null) return StringLookup.get(550);
               else if (this.labels[index].startsWith("\u657a")) {
                  String[] bits = parseTagSimple(this.labels[index]);
                  return bits[0];
               }
               else return this.labels[index];
               }
            catch (Exception x) {return "";}
         }

         private final boolean isTextual(int row) {
            String label = this.labels[row];
            return label != null && !label.startsWith(StringLookup.get(30906)) && label.indexOf(StringLookup.get(31818)) < 0 && label.indexOf(StringLookup.get(31826)) < 0;
         }

         public String getExtra(int index) {
            ++index;
            if (index < this.rowCount) {
               String label = this.labels[index];
               return label != null && label.length() > 0 && label.charAt(0) == '\u657a' ? label : null;
            }
            else return null;
         }

   private final int measureWidth(String text, Font font, Color color, short flags, int[] heightRef) {
 return appendText(text, font, color, flags,
   CodeViewPanel.this.alignment, Board.this.getRenderFlags(), heightRef);
  }
      }
   }
}
