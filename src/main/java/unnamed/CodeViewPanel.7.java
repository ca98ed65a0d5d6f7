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
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class CodeViewPanel extends Panel
	implements ComponentListener, AdjustmentListener, KeyListener,
	MouseListener, MouseMotionListener, ImageCollector,
	PropertyChangeListener
{
	private static final Object sharedKey = StringLookup.get(30278);
	public DataSource document = null;
	public Board canvas = null;
	private Layout layout;
	public final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

	private PropertyImage backgroundImage = null;
	private int mode2 = 0;
	private PropertyImage firstImage = null;
	private PropertyImage disabledImage = null;
	private String label;
	private String title = null;
	private int width, height;
	private String statusText = null;
	private boolean dirty = false;
	private Rectangle bounds = null;
	private Rectangle bounds2 = null;
	private boolean animating2 = false;
	private boolean dragging2 = false;
	private String hintKey = null;
	private short activeAnchor = (short) -1;
	public Color highlightColor = null;
	public int borderWidth = 0;
	public Color borderColor = null;
	public Color textColor = Color.white;
	private Color selectionColor = new Color(49,106,197);
	private Color caretColor = Color.white;
	private Color borderColor2 = new Color(28,81,128);
	private Color okColor = new Color(33,161,33);
	private Color disabledColor = new Color(210,210,210);
	private Color lightColor = new Color(255,255,255);
	private Color foreColor;
	private int selectedIndex = -1;
	private int anchorIndex = -1;
	private static final String blankText1 = newEmptyString();
	private static final String blankText2 = newEmptyString();
	private static final Color shadowColor = new Color(0,0,0);
	private static final String blankText3 = newEmptyString();
	private static final String blankText4 = newEmptyString();
	private static final String blankText5 = newEmptyString();
	private static final String blankText6 = newEmptyString();
	private static final String blankText7 = newEmptyString();
	private static final String blankText8 = newEmptyString();
	private static final String blankText9 = newEmptyString();
	private static final String blankText10 = newEmptyString();
	public static final String widgetMarker = newEmptyString();
	private static final String tableMarker = newEmptyString();
	private static final String barMarker = newEmptyString();
	private static final String chartMarker = newEmptyString();
	private static final String blankText15 = newEmptyString();
	private static final String groupStartMarker = newEmptyString();
	private static final String anchorMarker = newEmptyString();
	private static final String blankText18 = newEmptyString();
	private static final String blankText21 = newEmptyString();
	private static final String blankText22 = newEmptyString();
	private static final String blankText24 = newEmptyString();
	private static final String blankText25 = newEmptyString();
	public static final String beginMarker = new StringBuilder().append('\0').append('\ue100').toString();
	public static final String endMarker = new StringBuilder().append('\0').append('\ue199').toString();
	public static final String delimiter = new StringBuilder().append('\0').append('\ue150').toString();
	public static final String blankText32 = newEmptyString();
	private AppContext logger = null;

	private boolean allowGrowth = false;
	public String caption = null;
	public Font defaultFont = new Font(StringLookup.get(18005),Font.PLAIN, 12);

	private List embeddedItems = new CopyOnWriteArrayList();

  private boolean needsLayout;
	private int columnCount;
  public int fontSize;
	private boolean allowEdit;

	public class Board extends Container
		implements Printable, Scrollable, Selectable
	{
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
		private Image buffer = null;
		private Graphics2D bufferGraphics = null;
		private Hashtable entries = new Hashtable();
		private Hashtable fontCache = new Hashtable();
		private long[] bitFlags = new long[1024];
		private volatile short flagMask = 0;
		private volatile Set dirtyKeys = new HashSet();
		private boolean autoRefresh = false;
		private Object monitor = new Object();
	  private Component contentComponent ;
	  private Component focusComponent;
	  private Component eventTarget;
		private boolean wrapping;
		private volatile int generation = 0;
		public boolean autoRepaint = true;
		long holdUntil = 0;

  private Painter listener;

	private class LineLayout
	{
		private int columnCapacity = 3;
		private int marginLeft  = 3;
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
		private int anchorRow=-1;
		private int anchorEnd=-1;
		private int anchorLine=-1;
		private int caretCol = -1;
		private int breakRow = -1;
		private int breakCol = -1;;
		private Object[] attachments = null;
		private int alignMode = 0;
		private String currentText = null;
		private Font[] fonts;
		private Color[] colors;
		public boolean changed;
		private int lastTick;
		private int endColumn;
		private int leftPad = 0;
		private int leftMargin = 0;
		private int pendingEnd = 0;
		private int bottomPad = 0;
		private int gap = 0;
		private Vector overflowRows = new Vector(10);
		private int elapsed = 0;

    private final int appendText(String text, Font font, Color color, short styleId,
      short cellFlag, int flag, final int[] budget)
		{
      Object[] metricsData;
      Dimension dimension;
			int forced = 0;
			int result;
      synchronized(monitor)
      {
				// The usable width is the base line unless a column group is open, in which case
				// the open group's current cell decides it.
				Board.this.anchorRow = attachments==null?baseLine:
					columnWidth(readCell(attachments));
				if (viewHeight <= 0)
					viewHeight = Board.this.getSize().height;
        // Both arrays keep one slot spare because the new-line branch writes to index
        // columnCount+1 and rowCount+1. Reaching capacity-1 either grows the storage or drops old
        // lines.
        if (this.columnCount >= (this.columnCapacity-1)
          ||this.rowCount >= (this.marginLeft-1))
        {
          if (allowGrowth)
          {
            int temp4 = this.columnCapacity;
            int temp5 = this.marginLeft;
            // When columns are full the column capacity grows by 10 and then by half, e.g. 3
            // becomes 19. The row capacity grows by the same amount so rows keep pace with
            // columns.
            if ((this.columnCount + 0) >= (this.columnCapacity-1))
            {
	            temp4 += 10;
              temp4=3*(temp4)/2;
              temp5+=(temp4-this.columnCapacity);
            }
            else
            {
              temp5+=10;
              temp5=3*(temp5)/2;
              temp4+=10;
            }
            ensureCapacity(temp4,temp5);
          }
          else
          {
            // Without growth a third of the current columns is discarded to make room. If that
            // still frees nothing, the check below fails and the method returns -1.
            trimLines(this.columnCount/3);
          }
        }
        // The capacity check is repeated because trimming or growing may not have freed a slot. A
        // result of -1 tells the caller the text was not stored.
        if (this.columnCount < (this.columnCapacity-1) && this.rowCount < (this.marginLeft-1))
        {
        int row = this.rowCount;
				// Strip the position markers from the text and remember where they stood
				if (text != null)
				{
					// Each marker is searched for and removed only once per call. A second copy of
					// the same marker stays in the stored text.
					if (text.contains(delimiter))
					{
						this.anchorRow = this.rowCount;
						this.anchorEnd = text.indexOf(delimiter);
						text = text.substring(0,this.anchorEnd)+
							text
							.substring(this.anchorEnd+delimiter.length());
					}
					if (text.contains(beginMarker))
					{
						this.anchorLine= this.rowCount;
						this.caretCol = text.indexOf(beginMarker);
						text = text.substring(0,this.caretCol)+
							text.substring(this.caretCol+beginMarker.length());
						// The delimiter was already cut out and its column recorded, so removing
						// beginMarker in front of it on the same row moves that column left by the
						// marker length.
						if (this.anchorRow == this.anchorLine &&
							caretCol <= this.anchorEnd)
						{
							this.anchorEnd -= beginMarker.length();
						}
					}
					if (text.contains(endMarker))
					{
						this.breakRow = this.rowCount;
						this.breakCol = text.indexOf(endMarker);
						text = text.substring(0,this.breakCol)+
							text.substring(this.breakCol+endMarker.length());
						// The same correction as for beginMarker: an endMarker before the recorded
						// delimiter column on this row shifts that column left.
						if (this.anchorRow == this.breakRow &&
							breakCol <= this.anchorEnd)
						{
							this.anchorEnd -= endMarker.length();
						}
					}
				}
				result=this.rowCount;
        this.labels[row] = text;
        this.fonts[ row]= font;
        this.colors[row] = color;
        this.styleIds[row] = styleId;
        this.cellFlags[row]  = cellFlag;
        this.flags[ row] = (byte) flag;

        if (font == null)font = defaultFont;
        metricsData = getFontData(font);
        FontMetrics fontMetrics = (FontMetrics) metricsData[0];
        int prefHeight = ((Integer)metricsData[1]).intValue();
        int fontHeight = ((Integer)metricsData[2]).intValue();
        int prefWidth = 0;

        if (color == null)
        {
					if (text.startsWith(StringLookup.get(30906)))
          {
            this.currentText = text;
						forced = 1;
          }
          else
          {
            PropertyImage image = logger.resolveImage(splitOnce(text,
              '|',false)[0],(Component)Board.this);
            if (image != null)
            {
              dimension = measureImage(image, Board.this, Board.this.anchorRow);

              prefHeight = dimension.height;
              prefWidth = dimension.width;
            }
            fontHeight=widths[this.columnCount];
            if (prefWidth < 0)prefWidth = 0;
          }
        }
        else if (this.fonts[this.rowCount] == null)
        {
          if (text != null)
          {
						prefHeight=fontHeight=0;
						try {
						// Layout directive: the number selects how the line position or indent changes
						if (text.startsWith(StringLookup.get(20835)))
            {
              int tmp = Integer.parseInt(text.substring(1));
              // Directive numbers are bands of a thousand. 9xxx changes the current column's
              // vertical position: 9000 aligns it with the lowest earlier column, 9500 and above
              // move it down by the excess over 500, and below 500 move it up. 8xxx copies the
              // position of the column that many steps back.
              if (tmp >=9000)
              {
                tmp%=1000;
                if (tmp == 0)
                {
                  int tmp2 = 0;
                  for (int i=this.columnCount;i>=0;i--)
                  {
                    tmp2=Math.max(this.cellMetrics[0][i],tmp2);
                  }
									this.cellMetrics[0][this.columnCount]=tmp2;
                }
                else if (tmp >= 500)
                  this.cellMetrics[0][this.columnCount]=this.cellMetrics[0][this.columnCount]+tmp-500;
                else
                {
									this.cellMetrics[0][this.columnCount]=this.cellMetrics[0][this.columnCount]-tmp;
                }
              }
              else if (tmp >=8000)
              {
                tmp%=1000;
								this.cellMetrics[0][this.columnCount]=this.cellMetrics[0][this.columnCount - tmp];
              }
              else if (tmp >= 7000 || tmp < 5000)
              {
                if (tmp >= 7000)
                {
                  tmp=bottomPad+tmp%1000;
                }

                {
                  if (Board.this.anchorRow > 100)
                    tmp%=Board.this.anchorRow-20;
                  else if (Board.this.anchorRow > 0)
                    tmp%=Board.this.anchorRow;
                }
								// Moving the indent to the left forces the next item onto a new
								// line.
								if (this.bottomPad > tmp)
									forced = 1;
								this.bottomPad = tmp;
              }
              else
							{
								if (tmp < 6000)
									this.gap = tmp%1000;
								else
                  this.widths[this.columnCount] += tmp%1000;
							}
						}
            else
            {
							// Plain numbers give the indent as a percentage of the usable width,
							// e.g. 25 with width 400 gives 100. A negative result indents to the
							// current row's offset minus the font size.
							bottomPad = Integer.parseInt(text)*Board.this.anchorRow/100;
							if (bottomPad < 0)
								bottomPad = this.heights[this.rowCount] - fontSize;
            }
						} catch (Exception ex) {}
          }
          else if (this.heights[this.rowCount] <=bottomPad+fontSize)
          {
            text ="";
          }
        }
				else if (text == groupStartMarker)
				{
					this.lastTick = this.columnCount;
					this.endColumn = -1;
				}
				else if (text != blankText1 && color != shadowColor)
				{
					Object obj;
					if (text == blankText2 || text == blankText3)
						leftPad--;
					else if (text == anchorMarker)
						this.endColumn = this.columnCount;
					else if (text == blankText18)
					{
						// The spacer is applied only when a group start and anchor were seen in
						// order. It pushes the anchored columns down so the group spans at least
						// 15 pixels.
						if (this.lastTick >= 0 && this.endColumn >= this.lastTick)
						{
							int startY = this.cellMetrics[0][this.lastTick];
							int gapHeight = this.cellMetrics[0][this.columnCount] -
								this.cellMetrics[5][this.columnCount] -
								startY;
							if (gapHeight < 15)
							{
								for (int i = this.endColumn; i <= this.columnCount; i++)
									this.cellMetrics[0][i] += 15 - gapHeight;
							}
						}
					}
					else if (text == blankText10)
					{
						obj = getFrameAt(colorToInt(color));
						if (obj != null)
						{
							prefHeight = ((GridItem) obj).getSize().height;
							prefWidth = ((GridItem) obj).getSize().width;
						}
					}
					else if (text == tableMarker)
					{
						obj = getLabelAt(colorToInt(color));
						if (obj != null)
						{
							prefHeight = ((TitleBar) obj).getContentSize().height;
							prefWidth = ((TitleBar) obj).getContentSize().width;
						}
					}
					else if (text == barMarker)
					{
						obj = getFormAt(colorToInt(color));
						if (obj != null)
						{
							prefHeight = ((ChartBars.ChartBar) obj).getBarHeight();
							prefWidth = ((ChartBars.ChartBar) obj).getBarWidth();
						}
					}
					else if (text == chartMarker)
					{
						obj = embeddedItems.get(new Integer(colorToInt(color)));
						if (obj != null)
						{
							prefHeight = ((EmbeddedItem) obj).getItemHeight();
							prefWidth = ((EmbeddedItem) obj).getItemWidth();
						}
					}
					else if (text == blankText25)
					{
						setColumnFlag(this.columnCount, 2, true);
						this.changed = true;
					}
					else if (text == blankText24)
					{
						setColumnFlag(this.columnCount, 2, false);
						this.changed = false;
					}
					else if (text == blankText9)
					{
						int linkId = colorToInt(color);
						obj = getLinkAt(linkId);
						prefHeight = ((LinkItem) obj).getSize().height;
						prefWidth = ((LinkItem) obj).getSize().width;
						if (CodeViewPanel.this.selectedIndex == -1)
							focusRow(linkId);
					}
					else if (text == widgetMarker)
					{
						int recordId = colorToInt(color);
						obj = getRecordAt(recordId);
						prefHeight = ((Choice) obj).getPreferredHeight();
						prefWidth = ((Choice) obj).getPreferredWidth();
					}
					else if (text == blankText8)
					{
						prefHeight = 13;
						prefWidth = 18;
					}
					else if (text != blankText7 && text != blankText4 &&
						text != blankText5 && text != blankText6)
					{
						if (text == blankText22)
							forced = 1;
						else if (text == blankText21 || text == blankText15)
							forced = 1;
						else if (text == blankText32)
							budget[0] = colorToInt(color);
						else
						{
							if (text != null && text.length() > 0)
							{
								// Text that starts with this tag character has its width measured
								// on the first part given by parseTagSimple, so the tag data adds
								// no width.
								if (text.charAt(0)!='\u657a')
									prefWidth = fontMetrics.stringWidth(text);
								else
									prefWidth = fontMetrics.stringWidth(
										parseTagSimple(text)[0]);
							}
							else if (this.rowCount == this.anchorRow && text != null)
								prefWidth = 1;
						}
					}
					else
					{
						int alignValue = 0;
						prefHeight = prefWidth = 0;
						// The alignment markers map to 3, 1 and 2, and any other marker in this
						// set maps to 0. The value is recorded for the current column and for
						// later lines.
						alignValue = text == blankText7 ? 3 : text == blankText5 ? 1 : text == blankText6 ? 2 : 0;
						this.alignments[this.columnCount] = (byte) alignValue;
						this.alignment = (byte) alignValue;
					}
				}
				else
				{
					setColumnFlag(this.columnCount, 1, true);
					leftPad++;
				}

        boolean noWidth = text==null || forced != 0;

        // Stay on the current line when the item still fits, otherwise start a new line
        if (!noWidth&&(prefWidth <= 0||this.heights[this.rowCount]+prefWidth <= Board.this.anchorRow-gap||
          this.heights[this.rowCount] <=bottomPad+fontSize || (isRowFlagged(this.rowCount,2)&&--budget[0]<=0)))
        {
          // The line height only grows. A taller item moves the column's baseline down by the
          // difference.
          if (prefHeight > leftMargin)
					{

						cellMetrics[0][this.columnCount]+=prefHeight-leftMargin;
						cellMetrics[5][this.columnCount]=prefHeight;
						leftMargin=prefHeight;
						widths[this.columnCount]=fontHeight;
					}
					// A line that has not yet reached the indent starts at the indent plus the
					// font size.
					if (this.heights[this.rowCount] < bottomPad)
						this.heights[this.rowCount] = bottomPad + fontSize;
					this.heights[this.rowCount+1] = this.heights[this.rowCount] + prefWidth;
          cellMetrics[2][this.columnCount] = this.heights[this.rowCount + 1];
          this.rowCount++;
        }
        else
        {
					this.leftMargin = prefHeight;
					this.pendingEnd = fontHeight;
          if (text == null)
          {
						// A null entry right after stored text ends that line with zero height. A
						// run of nulls instead raises the line to the tallest item height.
						if (this.rowCount > 0 && this.labels[this.rowCount - 1] != null)
            {
							leftMargin=0;
							this.pendingEnd=0;

            }
						else
						{
							int rowHeight=this.cellMetrics[5][this.columnCount];
							if (prefHeight>rowHeight)
							{
								this.cellMetrics[0][this.columnCount]+=prefHeight-rowHeight;
								this.cellMetrics[5][this.columnCount]=prefHeight;
							}
						}
          }
					// Opening a line writes the next column's metrics in advance: its top, height,
					// first row, style bits, end offset and alignment. The current column gets its
					// anchor index and attachment cell.
					widths[this.columnCount+1] = pendingEnd;
          this.heights[this.rowCount+1]=this.heights[this.rowCount] =
						bottomPad + fontSize;

					this.heights[this.rowCount+1] = this.heights[this.rowCount] + prefWidth;
          this.cellMetrics[0][this.columnCount+1]=this.cellMetrics[0][this.columnCount]+leftMargin;
          this.cellMetrics[5][this.columnCount+1]= leftMargin;
          this.cellMetrics[1][this.columnCount+1]=this.rowCount;
          this.cellMetrics[6][this.columnCount+1]= (leftPad > 0 ? 1 : 0) + (changed ? 1 : 0)*2;
          this.cellMetrics[2][this.columnCount+1]=this.heights[this.rowCount+1];
          this.cellMetrics[3][this.columnCount]=CodeViewPanel.this.anchorIndex;
          this.cellMetrics[3][this.columnCount+1]=0;
          this.cellMetrics[4][this.columnCount]=readCell(attachments);


					if (alignment == 3)
					{
						alignments[this.columnCount] = text == null ?
            (byte) 0 : (byte) 3;
						alignments[this.columnCount + 1] = 0;
					}
					else
					{
						alignments[this.columnCount + 1] = alignment;
					}

					// A forced break or exhausted budget resets the panel's column counter.
					if (noWidth || (isRowFlagged(this.rowCount,2)&&budget[0] <= 0))
					{
						CodeViewPanel.this.columnCount = 0;
					}

          this.rowCount++;
          this.columnCount++;

        }


        if (text == blankText22)
        {
          extendRow(attachments);
        }
        else if (text == blankText21)
        {
          finishRow(attachments,colorToInt(color));
        }
        else if (text == blankText15)
        {
          finishRow(attachments,0);
          attachments=null;

        }
        else if (this.currentText!=null)
        {
          attachments=layoutColumns(this.currentText,this.columnCount);
          finishRow(attachments,0);
          this.currentText=null;

        }
        // Break text that runs past the available width and lay out the rest separately
        if (!Board.this.autoRefresh)
        {
          String restText = null;
          // Text that overran the width is cut at a point scaled from width over overrun, e.g. 40
          // characters, width 300, offset plus width 600 gives 20. The rest is laid out again
          // through measureWidth. Cuts under 4 characters keep the whole text on one line.
          if (prefWidth > 0 && (this.heights[this.rowCount-1]+prefWidth> Board.this.anchorRow&&
            color!=null))
          {
            if (prefWidth <=0)prefWidth = 1;
            {
              if (text.length() > 0 && text.charAt(0)=='\u657a')
              {
                String[] temp2 = parseTagSimple(text);
                int k = temp2[0].length()*Board.this.anchorRow/
                  (prefWidth+this.heights[this.rowCount-1]);
                if (k < 4)
                  k = temp2[0].length();
                // Both halves of tagged text keep the tag prefix and trailing tag data so each
                // part renders with the same tag.
                this.labels[this.rowCount-1]="\u657a"+getPrefix(text.substring(1))+temp2[0].substring(0,k)+
									'\u657a'+temp2[1];
                restText = "\u657a"+getPrefix(text.substring(1))+temp2[0].substring(k)+
									'\u657a'+temp2[1];
              }
              else
              {
                int k = text.length()*Board.this.anchorRow/
                  (prefWidth+this.heights[this.rowCount-1]);
                if (k < 4)
                  k = text.length();
                this.labels[this.rowCount-1] = text.substring(0,k);
                restText = text.substring(k);

              }
            }
          }
          if (restText!=null && restText.length()>0)
          measureWidth(restText, font, color, styleId, budget);
        }
        }
        else
        {
					result = -1;
        }
      }
			// Repainting happens after the lock is released and is skipped while auto refresh is
			// on or editing is allowed.
			if (!Board.this.autoRefresh && !allowEdit)
        Board.this.repaint();
			return result;
		}

		private final void forgetItem(int id)
		{
			entries.remove(new Integer(id));
		}

    private final int readCell(Object[] children)
    {
			if (children == null)
				return 0;
      // The index of the current cell is stored in the same array as the value, taken from the
      // flags slot.
      return ((Integer)children[getFlags(children)]).intValue();
    }

    /**
     * Closes the open column group. It aligns its columns, resets the current column's top to the
     * group's saved start, and applies the spacing rule for the given region.
     */
    private final void finishRow(Object[] columns, int width)
    {
      if (columns == null)
				return;

      adjustPosition(columns, this.columnCount);
      this.alignMode = width;
      saveLastPosition(columns);
      alignRow(columns, this.columnCount);
      this.cellMetrics[0][this.columnCount] = getSavedPosition(columns);
      this.cellMetrics[5][this.columnCount]= 0;
			widths[this.columnCount]=0;
			leftMargin=0;
      setPosition(columns,getSavedPosition(columns));
      setFlags(columns,0);
      setSpan(columns,this.columnCount-1);

      spaceRow(columns,width);
    }

    private final void spaceRow(Object[] columns, int mode)
    {
      // A mode of zero or less, or one with no region, keeps the position unchanged.
      if (mode > 0)
      {
				RowSpec range = getRegionAt(mode);
        if (range != null)
        {
					int stride = range.step;
          int origin = getSavedPosition(columns);
          int present = getPosition(columns) - origin;
					int min = range.minimum;
          if (present<min)
            present=min;
          // Round up to the next step, then keep within the maximum
          if (stride > 0)
          {
            // Rounds present up to the next multiple of stride counted from min, e.g. min 10,
            // stride 8, present 13 gives 18. The maximum is then enforced by stepping down whole
            // strides, so the value stays on the grid.
            present+=stride-Math.max(0,present-min+stride-1)%stride-1;
          	while(present>range.maximum)
          	{
          		present-=stride;
          	}
          }
	        else if (present > range.maximum)
	        	present=range.maximum;
          // Stepping down past the maximum can take present below min when the range is narrower
          // than one stride, so min is applied again and wins over the maximum.
          if (present<min)
            present=min;
          setPosition(columns,present+origin);
        }
      }
    }

    /**
     * Walks the group's columns backwards, shifting each run that shares an attachment. Flag 1
     * centres the run within the remaining space and flag 2 aligns it right, e.g. end 200, column
     * at 120 gives shifts of 40 and 80.
     */
    private final void alignRow(Object[] columns, int limit)
    {
			int mode3 = getSpan(columns);
      int lastEnd=getPosition(columns);
      int prevFlags = -1;
      int shift = 0;
      for (int i=limit-1;i >= mode3;i--)
      {
				int flags2=this.cellMetrics[4][i];
        if (flags2!=prevFlags)
        {
          if (hasFlag(flags2,1))
          {
            shift = (lastEnd-this.cellMetrics[0][i]) / 2;
          }
          else if (hasFlag(flags2,2))
            shift = lastEnd-this.cellMetrics[0][i];
          else
						shift=0;
          prevFlags = flags2;
        }
        this.cellMetrics[0][i]+=shift;
      }

    }
    private final String[] textsAt(int id)
    {
      Object[] item=itemAt(id);
      return ((String[])item[3]);
    }
    private final boolean hasFlag(int id, int mask)
    {
      Object[] item= itemAt(id);
      return (((Integer)item[2]).intValue()&mask)!=0;
    }

    /**
     * Advances the group to its next cell and restarts the current column at the group's saved
     * position, without the alignment and spacing that finishRow applies.
     */
    private final void extendRow(Object[] attrib)
    {
			if (attrib==null)
				return;
      adjustPosition(attrib, this.columnCount);
      setFlags(attrib,getFlags(attrib)+1);
			this.cellMetrics[0][this.columnCount] = getSavedPosition(attrib);
      this.cellMetrics[5][this.columnCount]= 0;
			widths[this.columnCount]=0;
			leftMargin=0;
    }
	}
	}
};
