package unnamed;
import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scrollable text panel that draws its content on a canvas and
 * keeps a scroll source beside it.
 */
public class CodeViewPanel extends Panel implements ComponentListener,
    AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
    ImageCollector, PropertyChangeListener
{

    /**
     * Forwards indexed property changes to the scale slots of the canvas.
     */
    private static class PropertyHandler
        implements PropertyChangeListener
    {
        private final CodeViewPanel owner;
        private Board container;

        public PropertyHandler(CodeViewPanel pane)
        {
            this.owner = pane;
            pane.propertyChanges.addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent event)
        {
            // The canvas is read again on every event, so a replaced canvas is picked up.
            container = owner.canvas;
            String propertyName = event.getPropertyName();
            if(propertyName.startsWith(StringLookup.get(18370)))
            {
                // The part of the name after the prefix must be a decimal index. Anything else
                // throws NumberFormatException.
                int entryIndex = Integer.parseInt(propertyName.substring(StringLookup.get(18370).length()));

                Cell cell = container.getEntryAt(entryIndex);
                int percent = cell.getValue();
                // Negative values are ignored. A value v becomes a scale of v / 100, so 150 gives
                // 1.5, and -1 is used when the flag bit is not set.
                if(percent >= 0)
                {
                    Integer slotId = container.lookupIndex(cell.getName());
                    if(slotId != null)
                    {
                        Slot slot = container.getSlot(slotId.intValue());
                        if(slot != null)
                        {
                            slot.scale = container.isBitSet(cell.getFlags())
                                ? percent / 100.0F
                                : -1.0F;
                            container.repaint();
                        }
                    }
                }
            }
        }
    }

    private static final Object baseColorResetCommand = StringLookup.get(30278);

    public DataSource scrollSource = null;

    public Board canvas = null;

    private PropertyImage backgroundImage = null;

    private Layout layout;

    public final PropertyChangeSupport propertyChanges =
        new PropertyChangeSupport(this);

    private int markImageMode = 0;

    private PropertyImage firstImage = null;

    private PropertyImage hoverImage = null;

    private String firstImageName = null;

    private String hoverImageName = null;

    private boolean dirty = false;

    private Rectangle bounds = null;

    private Rectangle paintedMarkBounds = null;

    private boolean firstImageDrawn = false;

    private boolean hoverImageDrawn = false;

    private String markCommand = null;

    private short activeAnchor = -1;

    public Color markColor = null;

    public int borderWidth = 0;

    private String label;

    private Color foregroundColor;

    private int overlayFontSize;
    private int overlayOffsetX;
    private int overlayOffsetY;

    private Color defaultBackground     = new Color(192, 192, 192);
    private Color background            = this.defaultBackground;
    private Color hoverBackground;
    private Color altBackground;
    public Color highlightColor         = null;
    public Color textBackground         = Color.white;
    private Color selectedBackground    = new Color( 49, 106, 197);
    private Color selectedTextColor     = Color.white;
    private Color checkboxBorderColor   = new Color( 28,  81, 128);
    private Color checkMarkColor        = new Color( 33, 161,  33);
    private Color checkboxTopColor      = new Color(210, 210, 210);
    private Color checkboxBottomColor   = new Color(255, 255, 255);

    private int selectedIndex = -1;

    public String redColorCode = StringLookup.get(12109);
    public String greenColorCode = StringLookup.get(12111);
    public String blueColorCode = StringLookup.get(12113);

    private int alphaPercent = 0;

    private Color overrideColor = null;

    private int currentLineId = -1;

    private int flags = 0;

    private int outlineRadius = 1;

    private static Toolkit toolkit = Toolkit.getDefaultToolkit();

    /** maximum length of text handed out at once; longer text is cut at the front */
    public static int maxBufferLength = 20000;

    public int bufferLimit = 20000;

    /**
     * Each blank string is a separate instance, so reference comparison can tell them apart even
     * though all of them are empty.
     */
    private static final String roundedBoxStartMarker = newEmptyString();
    private static final String roundedBoxEndMarker = newEmptyString();
    private static final Color skinBoxStartColor = new Color(0, 0, 0);
    private static final String skinBoxEndMarker = newEmptyString();
    private static final String alignLeftMarker = newEmptyString();
    private static final String alignRightMarker = newEmptyString();
    private static final String alignCenterMarker = newEmptyString();
    private static final String alignJustifyMarker = newEmptyString();
    private static final String checkboxMarker = newEmptyString();
    private static final String textFieldMarker = newEmptyString();
    private static final String buttonMarker = newEmptyString();
    public static final String choiceMarker = newEmptyString();
    private static final String titleBarMarker = newEmptyString();
    private static final String chartBarMarker = newEmptyString();
    private static final String embeddedItemMarker = newEmptyString();
    private static final String tableEndMarker = newEmptyString();
    private static final String groupStartMarker = newEmptyString();
    private static final String groupAnchorMarker = newEmptyString();
    private static final String groupSpacerMarker = newEmptyString();
    private static final String baseColorMarker = newEmptyString();
    private static final String baseColorResetMarker = newEmptyString();
    private static final String rowEndMarker = newEmptyString();
    private static final String nextCellMarker = newEmptyString();
    private static final String backgroundImageEndMarker = newEmptyString();
    private static final String activeOffMarker = newEmptyString();
    private static final String activeOnMarker = newEmptyString();
    private static final String alphaQuarterMarker = newEmptyString();
    private static final String alphaHalfMarker = newEmptyString();
    private static final String alphaThreeQuartersMarker = newEmptyString();
    private static final String alphaFullMarker = newEmptyString();
    private static final String alphaSlotMarker = newEmptyString();

    /**
     * These selection and caret markers begin with NUL followed by a private-use character, so
     * they do not clash with ordinary text.
     */
    public static final String selectionStartMarker = new StringBuilder().append('\0').append('\ue100').toString();

    public static final String selectionEndMarker = new StringBuilder().append('\0').append('\ue199').toString();

    public static final String caretMarker = new StringBuilder().append('\0').append('\ue150').toString();

    public static final String emptyCellMarker = newEmptyString();
    public static final String lineBudgetMarker = newEmptyString();

    private Color linkColor = Color.blue;

    private AppContext context = null;

    private Frame frame = null;

    private OwnerFrame ownerFrame;

    public Component eventWorker = null;

    private Object eventSource = this;

    private ActionListener actionListener;

    private ActionListener pressListener;

    private ActionEvent leftPressEvent;

    private ActionEvent otherPressEvent;

    private Object renderLock = new Object();

    public boolean clickEnabled = false;

    private int preferredWidth = -1;
    private int preferredHeight = -1;

    private boolean autoShow = false;

    private boolean shown = false;

    private boolean scrollAnimating = false;

    private long scrollStartTime;

    private boolean active = true;

    private boolean editable = false;

    private boolean bufferOnly = false;

    private int scrollFrames = 40;

    private boolean layoutPending = false;

    public volatile boolean mustRender = true;

    private boolean printMode;

    private volatile boolean repaintNeeded = true;

    private volatile Updater updater;

    private int backoffCount = 0;

    private int backoffLimit = 1;

    private final int bufferCapacity = 65536;

    private int backgroundImageMode = 0;

    public String clickCommand = null;

    public Font defaultFont =
        new Font(StringLookup.get(18005), Font.PLAIN, 12);

    private List embeddedItems = new CopyOnWriteArrayList<>();
    private Hashtable lastPassImages;
    private Hashtable currentPassImages;
    private Vector regions;
    private Vector pendingRegions;

    private Hashtable styleBars;

    private int[] activeRegionIds;
    private int[] pendingRegionIds;

    private boolean locked = false;

    private boolean compactMode;

    private boolean inverted = false;

    private boolean hasAltColor;

    private String tooltipHint;

    private DockTarget pendingAction;

    private DockTarget secondaryAction;

    private String styleName = StringLookup.get(31421);

    public String currentRegionId;

    private String backgroundName;

    private String                            forbiddenChars;

    private Hashtable attributes = new Hashtable<>();

    private Listener listener;

    private Backdrop renderHelper;

    private String titleText = null;

    private int pageRotation = 0;

    private boolean autoRepaint = true;

    private boolean debugOutlines = false;

    private boolean debugCellOutlines = false;

    private int styleFlags;
    private int lineBudgetFlags;

    /** false once the drag and drop hook failed to install */
    private static boolean nativeDndAvailable = true;

    private boolean proofMode;

    private boolean nativeScroll;

    private static long lastTime = -1L;

    private static String lastKey = "";

    private static int lastContext = -1;

    /** first line of the buffered range */
    private int bufferedFrom;

    /** line after the last line of the buffered range */
    private int bufferedTo;

    public long stateTime;

    public long eventTime;

    private String statusHint;

    int gapLeft;
    int gapRight;
    int mouseX;
    int mouseY;
    int pressX;
    int pressY;
    boolean mouseDown;
    private boolean hovered;
    private volatile boolean dragging;
    private volatile boolean linkPressed;
    private volatile boolean dirtyFlag;
    private boolean clickUnhandled;
    private boolean leftButtonPressed;
    private String activeHint;
    private boolean adjusting;

    public static final Font markerFont = new Font(StringLookup.get(18005), Font.PLAIN, 1);

    private Color textColor;
    private Color borderTint;

    public int defaultSize;
    public int horizontalPadding;
    public int reservedWidth;

    // Shared cache: font metrics keyed by Font, parsed colours keyed by a prefixed spec string
    private static Hashtable colorCache = new Hashtable<>();

    private short currentCellFlag;
    private short nextItemId;

    private String labelPrefix;
    private String labelSuffix;

    private Vector deferredCalls;

    private boolean deferring;

    private StringResolver textResolver;

    private Boolean forcedState;

    private Cursor handCursor;

    private OutlineStyle outline;

    private static final byte[] shadowAlphas = {41, 51, 61, 67, 72, 77, 82, 87};

    public static Vector sharedList = new Vector<>();

    private long flashTime;

    public boolean flashing;

    private Color flashColor;

    private boolean flashReversed;

    private Hashtable highlightedLineIds;

    private int layerIndex;

    private Backdrop backdrop;

	/**
	 * This holds the result of parseNamedValues: positional segments plus a table of named
	 * options.
	 */
	private static class ParsedValues {

		final String[] segments;
		final Hashtable options;

		public ParsedValues(String[] items, Hashtable table) {
			this.segments = items;
			this.options = table;
		}
	}

    private static final String newEmptyString()
    {
        return new String("");
    }

    public CodeViewPanel()
    {
        // The default panel starts with room for 150 lines and 1500 cells, is read-only, not
        // buffer-only, not auto-shown, and uses native scrolling.
        this(null, 150, 1500, false, false, false, true);
    }

    public CodeViewPanel(AppContext appContext, int lineCapacity, int cellCapacity, boolean editable, boolean bufferOnly, boolean autoShow)
    {
        this(appContext, lineCapacity, cellCapacity, editable, bufferOnly, autoShow, true);
    }

    public CodeViewPanel(AppContext appContext, int lineCapacity, int cellCapacity, boolean editable, boolean bufferOnly, boolean autoShow,
            boolean nativeScroll)
    {
        this(appContext, lineCapacity, cellCapacity, editable, bufferOnly, autoShow, null, nativeScroll);
    }

    public CodeViewPanel(AppContext appContext, int lineCapacity, int cellCapacity, boolean editable, boolean bufferOnly, boolean autoShow,
            String code)
    {
        this(appContext, lineCapacity, cellCapacity, editable, bufferOnly, autoShow, code, null, null);
    }

    public CodeViewPanel(AppContext appContext, int lineCapacity, int cellCapacity, boolean editable, boolean bufferOnly, boolean autoShow,
            String code, boolean nativeScroll)
    {
        this(appContext, lineCapacity, cellCapacity, editable, bufferOnly, autoShow, code, null, null, nativeScroll);
    }

    public CodeViewPanel(AppContext appContext, int lineCapacity, int cellCapacity, boolean editable, boolean bufferOnly, boolean autoShow,
            String code, DockTarget pendingAction, DockTarget secondaryAction)
    {
        this(appContext, lineCapacity, cellCapacity, editable, bufferOnly, autoShow, code, pendingAction, secondaryAction, true);
    }

    public CodeViewPanel(AppContext appContext, int lineCapacity, int cellCapacity, boolean editable, boolean bufferOnly, boolean autoShow,
            String code, DockTarget pendingAction, DockTarget secondaryAction, boolean nativeScroll)
    {
        super(new BorderLayout());

        // The handler registers itself with propertyChanges in its own constructor, so no
        // reference needs to be kept here.
        new PropertyHandler(this);

        bufferedFrom = 0;
        bufferedTo = 0;
        stateTime = -1L;
        eventTime = -1L;
        statusHint = null;
        gapLeft = 0;
        gapRight = 0;
        mouseX = 0;
        mouseY = 0;
        pressX = 0;
        pressY = 0;
        mouseDown = false;
        dragging = false;
        linkPressed = false;
        dirtyFlag = false;
        clickUnhandled = false;
        leftButtonPressed = true;
        adjusting = true;
        textColor = Color.black;
        borderTint = textColor;
        defaultSize = 16;
        horizontalPadding = 4;
        reservedWidth = 0;
        currentCellFlag = 0;
        nextItemId = 10000;
        deferredCalls = new Vector<>();
        deferring = false;
        textResolver = null;
        forcedState = null;
        handCursor = new Cursor(Cursor.HAND_CURSOR);
        flashTime = -1L;
        flashing = false;
        flashColor = null;
        flashReversed = false;

        this.tooltipHint = code;
        this.editable = editable;
        // Editable panels start inactive, and read-only panels start active.
        this.active = !editable;
        this.bufferOnly = bufferOnly;
        this.context = appContext;
        this.pendingAction = pendingAction;
        this.secondaryAction = secondaryAction;

        // The canvas must exist before the updater, the listeners and the scroll source are set
        // up, because all of them use it.
        this.canvas = new Board(lineCapacity, cellCapacity);

        updater = new Updater(canvas, 30L);

        lastPassImages = new Hashtable<>(20);
        currentPassImages = new Hashtable<>(20);
        regions = new Vector<>(4, 4);
        pendingRegions = new Vector<>(4, 4);

        // Space is fixed at 2000 active and pending region ids.
        activeRegionIds = new int[2000];
        pendingRegionIds = new int[2000];

        this.add(StringLookup.get(2842), canvas);

        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);

        setNativeScroll(nativeScroll);

        // The scroll source is created after setNativeScroll, and setShown below needs it, so it
        // must be set before autoShow is handled.
        scrollSource = nativeScroll ? new NativeScrollBar() : new ScrollBarWrapper();

        scrollSource.setUnitIncrement(15);
        scrollSource.setBlockIncrement(1);
        scrollSource.addScrollListener(this);

        if (autoShow)
        {
            this.autoShow = true;
            setShown(true);
        }

        this.addComponentListener(this);
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);

        // The flag is static. After one failure, no later panel tries to install the hook again.
        // Any Throwable, linkage errors included, is caught so that construction still succeeds.
        if(nativeDndAvailable)
        {
            try
            {
                DragSupport.install(canvas, this);
            }
            catch (Throwable exception)
            {
                nativeDndAvailable = false;
            }
        }

        canvas.addKeyListener(this);
    }

    public void setNativeScroll(boolean nativeScroll)
    {
        this.nativeScroll = nativeScroll;
    }

    public void setInverted(boolean directionFlag)
    {
        inverted = directionFlag;
    }

    public void markFocusPending()
    {
        compactMode = true;
    }

    public void setHasAltColor(boolean flag)
    {
        hasAltColor = flag;

        mustRender = true;
        canvas.repaint();
    }

    public void setActiveEvent(Object hitInfo)
    {
        setHasAltColor(hitInfo == leftPressEvent || hitInfo == otherPressEvent);
    }

    public void resetDisplayFlags()
    {
        flags = 0;
    }

    public void addEntry(EmbeddedItem item)
    {
        // Duplicates are ignored. The list is rebuilt sorted as a new copy-on-write list, so
        // readers that hold the old list keep a stable snapshot.
        if(!embeddedItems.contains(item))
        {
            embeddedItems.add(item);

            List entries =
                embeddedItems;
            EmbeddedItem[] items =
                (EmbeddedItem[])
                    entries.toArray(new EmbeddedItem[entries.size()]);

            Arrays.sort(items, new EmbeddedItemComparator());

            embeddedItems = new CopyOnWriteArrayList<>(items);
            canvas.repaint();
        }
    }

    /** The item whose slot the marker's color key names, or null. */
    private final EmbeddedItem embeddedItemAt(int slot)
    {
        for(EmbeddedItem item : (List<EmbeddedItem>) embeddedItems)
        {
            if(item.getSlot() == slot)
                return item;
        }
        return null;
    }

    public List getPageList()
    {
        return embeddedItems;
    }

    public void setDisplayFlags(boolean showSpellCheck, boolean showProof, boolean showCaret,
                                boolean showMouseInfo)
    {
        // Bits: 1 is spell check, 2 is proof, 4 is caret and 8 is mouse info.
        flags =
            (showSpellCheck ? 1 : 0)
          | (showProof ? 2 : 0)
          | (showCaret ? 4 : 0)
          | (showMouseInfo ? 8 : 0);
    }

    public void setSearchVisible(boolean searchable, boolean dimmed)
    {
        // The layout is toggled only when the requested state differs from whether a layout
        // currently exists, so calling twice with the same value is idempotent.
        if(searchable ^ layout != null)
           toggleSpinner(dimmed);
    }

    /**
     * Creates the overlay layout if there is none, otherwise removes it.
     */
    public void toggleSpinner(boolean dimmed)
    {
       if(layout == null)
           layout = new Layout(300, dimmed);
       else
           layout = null;

       canvas.repaint();
    }

    public void collectImages(Set dest)
    {
        if(backgroundImage != null && backgroundImage.getDisplayImage() != null)
           dest.add(backgroundImage.getDisplayImage());

        Enumeration lastImages = lastPassImages.keys();
        while(lastImages.hasMoreElements())
           dest.add(lastImages.nextElement());

        Enumeration currentImages = currentPassImages.keys();
        while(currentImages.hasMoreElements())
           dest.add(currentImages.nextElement());
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void setRenderHelper(Backdrop renderHelper)
    {
        this.renderHelper = renderHelper;
    }

    public void lockPanel()
    {
        locked = true;
    }

    /**
     * Shows or hides the scroll component.
     *
     * @param p_shown true if the scroll component is to be shown
     */
    private final void setShown(boolean p_shown)
    {
        // A locked panel never changes the visibility of its scroll component again.
        if (locked)
            return;
        // With autoShow set, the scroll component can only be shown, never hidden. Repeated calls
        // with the same state do nothing.
        if (shown == p_shown || (autoShow && !p_shown))
            return;

        shown = p_shown;

        // The component may be null. In that case only the visibility flag of the scroll source
        // changes.
        Component component = scrollSource.getComponent();
        if(component != null)
        {
            if(p_shown)
                this.add(StringLookup.get(2849), component);
            else
                this.remove(component);
        }

        scrollSource.setVisible(p_shown);
        AppContext.refresh(this);
    }

    public void refreshScroll()
    {
        // Scrolling is enabled only when the content is taller than the panel.
        scrollSource.setEnabled(getCanvasState() > getHeight());
    }

    public void setActions(
        ActionListener listener, ActionEvent leftEvent, ActionEvent otherEvent)
    {
        pressListener = listener;
        leftPressEvent = leftEvent;
        otherPressEvent = otherEvent;
    }

    public void setSelectionColors(Color hoverColor, Color altColor)
    {
        hoverBackground = hoverColor;
        altBackground = altColor;
    }

    public void setFlags(boolean printMode, boolean proofMode)
    {
        this.printMode = printMode;
        this.proofMode = proofMode;
    }

    public void setBackgroundColor(Color bg)
    {
        this.background = bg;
        this.scrollSource.setBackground(bg);
        this.setBackground(bg);
    }

    public Color getBackgroundColor()
    {
        return background;
    }

    public Color getEffectiveBackground()
    {
        Color stateBackground = null;

        // Hovering takes precedence over the alternate color, and the normal background is used
        // when neither color is set.
        if(hovered)
           stateBackground = hoverBackground;
        if(stateBackground == null && hasAltColor)
           stateBackground = altBackground;

        return stateBackground == null ? background : stateBackground;
    }

    public void setOwnerFrame(Frame frame)
    {
        setOwner(frame, frame instanceof OwnerFrame ? (OwnerFrame)frame : null);
    }

    public void setOwner(Frame frame, OwnerFrame ownerFrame)
    {
        this.frame = frame;
        this.ownerFrame = ownerFrame;

        // The frame is preferred as action listener. The owner frame is tried only when the frame
        // is not one.
        if(!installActionListener(frame))
           installActionListener(ownerFrame);
    }

    /**
     * Uses the given object as action listener if it is one.
     */
    private final boolean installActionListener(Object obj)
    {
        if(obj instanceof ActionListener)
        {
            actionListener = (ActionListener)obj;

            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Tells whether the same key and context were seen within the last two seconds.
     */
    public static boolean isSameQuery(String key, int context)
    {
        // A null key always counts as a repeat. A match needs the same key and the same context
        // within 2000 ms of the last recorded query. A repeat does not refresh the time, so the
        // window runs from the first of the queries.
        long timeNow = System.currentTimeMillis();
        if(key == null
           || key.equals(lastKey) && context == lastContext
              && lastTime >= timeNow - 2000L)
           return true;
        else
        {
            // The state is static, so every panel in the process shares one record of the last
            // query.
            lastKey = key;
            lastTime = timeNow;
            lastContext = context;
            return false;
        }
    }

    public static void resetQuery()
    {
        // Only the key is cleared. The next query with any non-null key is then recorded again,
        // unless it uses the cleared key itself with the same context within the window.
        lastKey = "";
    }

    public static String replaceAll(String input, String oldStr, String newStr)
    {
        // Returning early when the replacement contains the search text keeps the loop below from
        // running forever, because each pass would bring back a match. In that case the input
        // comes back unchanged.
        if(newStr.indexOf(oldStr) != -1)
           return input;
        // Each pass replaces the first match that remains and searches again from the start. The
        // loop stops only when no match is left, and the guard above makes sure that happens.
        for(int i = 0; (i = input.indexOf(oldStr)) != -1;)
        {
            String head = "";
            if(i != 0)
               head = input.substring(0, i);
            String tail = "";
            // When the match starts at the last index, tail stays empty. Otherwise everything
            // after the matched text is kept.
            if(i != input.length() - 1)
               tail = input.substring(i + oldStr.length());
            input = head + newStr + tail;
        }

        return input;
    }

    public static String replaceLast(String input, String oldStr, String newStr)
    {
        if(newStr.indexOf(oldStr) != -1)
           return input;
        int newLength = newStr.length();

        int j = -newLength;
        while((j = input.indexOf(oldStr, j + newLength)) != -1)
        {
            String head = "";
            if(j != 0)
               head = input.substring(0, j);
            String tail = "";
            if(j != input.length() - 1)
               tail = input.substring(j + oldStr.length());
            input = head + newStr + tail;
        }

        return input;
    }

    public static String decodeText(String input)
    {
        return TextCodec.unescape(input);
    }

    public static String encodeText(String input)
    {
        return TextCodec.encode(input);
    }

    /**
     * Determines if the character at index i should be considered escaped.
     *
     * <p>A "\" at index i-1 escapes index i. Also, "\" itself can be escaped:
     * <pre>
     * a\;b -- ";" is escaped by "\"
     * a\\;b -- "\" is escaped by "\", so there is no "escaped ;"
     * </pre>
     * @param x The string to check.
     * @param i The index of the character.
     * @return true if x.charAt(i) is escaped, false otherwise.
     */
    public static boolean isEscaped(String x, int i)
    {
        // Index 0, or an index outside the string, is never escaped. This also covers the -1 that
        // indexOf returns in splitInto.
        if(i > 0 && i < x.length() && x.charAt(i-1) == '\\')
        {
           // A backslash counts as an escape only if it is not itself escaped. For example, in
           // "a\\\\;b" (two backslashes) the second backslash is escaped by the first, so the ';'
           // is not escaped.
           return !isEscaped(x, i-1);
        }
        else
        {
           return false;
        }
    }

    public static String[] splitOnce(String s, char sep, boolean keepEscapes)
    {
        // A fresh array of two is returned on every call, so callers may keep the result.
        return splitInto(s, sep, keepEscapes, new String[2]);
    }

    /**
     * Splits a string at the first occurrence of the given separator.
     *
     * <p>If keepEscapes is true, separators escaped by "\" are skipped.
     * @param s         String to split.
     * @param sep       Separator.
     * @param keepEscapes True to skip escaped separators.
     * @param tokens    Array to split the string into.
     * @return The part before and the part after the separator, in the given array;
     *         the second is null if no separator was found.
     */
    public static String[] splitInto(String s, char sep, boolean keepEscapes,
                                     String[] tokens)
    {
        int i = -1;
        // The search resumes one character after each escaped match, so the first unescaped
        // separator is found. When nothing is found, i is -1, isEscaped returns false and the loop
        // ends.
        do
        {
            i = s.indexOf(sep, i+1);
        }
        while(keepEscapes && isEscaped(s, i));

        // With no separator, the whole string goes to tokens[0] and tokens[1] is null. Callers
        // test tokens[1] for null to tell the two cases apart.
        if(i < 0)
        {
            tokens[0] = s;
            tokens[1] = null;
        }
        else
        {
            tokens[0] = s.substring(0, i);
            tokens[1] = s.substring(i + 1);
        }

        return tokens;
    }

    /**
     * Gets the kind letter that follows a '_' at index 1,
     * e.g. "x_h" => 'h'; '_' if there is none.
     */
    private final char getKindChar(String x)
    {
        // At least three characters are needed so that index 2 exists. For example, "x_h" gives
        // 'h', while "x_" and "xyh" both give '_'.
        return x.length() >= 3 && x.charAt(1) == '_' ? x.charAt(2) : '_';
    }

    public boolean closesFrame(String code)
    {
        switch(getKindChar(code))
        {
        case 'b':
        case 'c':
            return true;
        }
        return false;
    }

    public boolean isKindP(String code)
    {
        switch(getKindChar(code))
        {
        case 'p':
            return true;
        }
        return false;
    }

    public boolean restoresFrame(String code)
    {
        switch(getKindChar(code))
        {
        case 'r':
            return true;
        }
        return false;
    }

    public boolean resolveKind(String code, boolean none)
    {
        // Kind 'n' always gives false, kinds 'b', 'h' and 'r' give the caller's flag, and every
        // other kind, including no kind at all, gives true.
        switch(getKindChar(code))
        {
        case 'n':
            return false;
        case 'b':
        case 'h':
        case 'r':
            return none;
        }
        return true;
    }

    public static String getPrefix(String code)
    {
        return !code.startsWith(StringLookup.get(3307)) || code.length() < 2 ? "" : code.substring(0, 2);
    }

    public static String[] parseTagSimple(String tag)
    {
        return parseTagParts(tag, false);
    }

    /**
     * Splits a code string into a key and a value.
     *
     * <p>Unless the string has a prefix code, its leading marker (one character,
     * or three if a kind letter follows) is dropped first. Without a key a default
     * key is used. If full is true, the value is further split at the first
     * unescaped '|' into two parts.
     */
    public static String[] parseTagParts(String tag, boolean full)
    {
        // Strings with a prefix code keep their first characters. All others lose a one-character
        // marker, or three characters when a '_' and a kind letter follow it. The tag must
        // therefore hold at least one character here.
        if(!AppContext.hasPrefixCode(tag))
        {
           int codeLen = 1; // length of code prefix
           if(tag.length() >= 3 && tag.charAt(1) == '_')
              codeLen = 3;
           tag = tag.substring(codeLen);
        }

        String args[] = splitOnce(tag, '\u657a', false);
        // With no separator, the whole text becomes the value and a default key takes its place.
        // In that case the result has two entries even when full is true.
        if(args[1] == null)
        {
           args[1] = args[0];
           args[0] = StringLookup.get(31203);
        } else
        if(full)
        {
           // Only an unescaped '|' splits the value. If there is none, fullParts[2] stays null, so
           // callers of the full form must check the third entry.
           String valueParts[] = splitOnce(args[1], '|', true);
           String fullParts[] = new String[3];
           fullParts[0] = args[0];
           if(valueParts[1] == null)
              fullParts[1] = args[1];
           else
           {
              fullParts[1] = valueParts[0];
              fullParts[2] = valueParts[1];
           }
           args = fullParts;
        }

        return args;
    }

    public static String extractValue(String tag, String tagName)
    {
        int i = tag.indexOf(tagName);
        if(i >= 0)
        {
            // The value is the text between the first and the second occurrence of tagName. An
            // empty value (j == i) or a missing closing occurrence gives null.
            i += tagName.length();
            int j = tag.indexOf(tagName, i);
            if(j > i)
            {
                String value = tag.substring(i, j);
                if(value.startsWith(StringLookup.get(19263)) && value.endsWith(StringLookup.get(18660)))
                {
                    String valueParts[] = splitOnce(value, '|', true);
                    String tagCode = valueParts[1] != null ? valueParts[0] + '\u657a' + valueParts[1] :
                        valueParts[0];
                    // The code is rebuilt with the key separator in place of the first unescaped
                    // '|'. Then one leading and two trailing characters are stripped before
                    // parsing, so the value must be at least three characters long.
                    value = parseTagSimple(tagCode.substring(1, tagCode.length() - 2))[0];
                }

                return encodeText(value);
            }
        }

        return null;
    }

    public static String insertAt(String x, String xInserted, int i)
    {
        return x.substring(0, i) + xInserted + x.substring(i);
    }

    /**
     * Estimates the number of lines needed to display text.
     *
     * <p>Every '#' or line break starts a new line, and so does every run
     * of more than 20 other characters.
     * @param text  The text to count lines for.
     * @return The estimated line count plus 50.
     */
    public static int countLines(String text)
    {
        int lines = 0;
        int lineLength = 0;
        // The text is scanned from the end. The count only estimates; it does not wrap on word
        // boundaries.
        for(int i = text.length() - 1; i >= 0; i--)
        {
           char c = text.charAt(i);
           if(c == '#' || c == '\n')
           {
                lines++;
                lineLength = 0;
           } else
           if(++lineLength > 20)
           {
                lines++;
                lineLength = 0;
           }
        }

        return 50 + lines;
    }

    /**
     * Estimates the height of a formatted string chunk. */
    public static int estimateHeight(String str)
    {
        int x = 0;
        int y = 0;
        int n = 0;
        for(int i = str.length() - 1; i >= 0; i--)
        {
            char ch = str.charAt(i);
            if(ch == '_' || ch == '"' || ch == '\u00a7' || ch == '\u00b0' || ch == ' ' || ch == '#' || ch == '\n')
            {
                // Runs of break characters next to each other count once, except spaces, which
                // count every time. A '#' adds two to x instead of one.
                if(n != 0 || ch == ' ')
                {
                    y++;
                    n = 0;
                    if(ch == '#')
                       x++;
                    x++;
                }
            } else
            {
                n++;
            }
        }

        // For example, x = 10 and y = 8 give 12 + 50 + 2 = 64.
        return (int)((float)x * 1.2F) + 50 + y / 4;
    }

    public void setLineHeight(int lineHeight)
    {
        this.scrollFrames = lineHeight;
    }

    public int getLineHeight()
    {
        return scrollFrames;
    }

    /**
     * Gets the title of the frame that holds this panel.
     */
    private final String getWindowTitle()
    {
        // The parent chain is walked upward, and the first Frame found wins. Only when no ancestor
        // is a Frame is getFrame consulted, with a default title when that is null too.
        Component component = this;
        do
        {
            if(component == null)
                break;
            if(component instanceof Frame)
               return ((Frame)component).getTitle();
            component = component.getParent();
        } while(true);
        Frame frame = getFrame();
        return frame == null ? StringLookup.get(17353) : frame.getTitle();
    }

    /**
     * Gets the text of this panel together with the window title.
     */
    public synchronized String getTitledText(boolean onlyOverlapping)
    {
        String text = replaceAll(canvas.getText(),
            StringLookup.get(19516), StringLookup.get(3141));

        if(onlyOverlapping)
           return getWindowTitle() + text;

        // Longer text keeps only its last maxBufferLength characters, behind a marker prefix.
        if(text.length() > maxBufferLength)
           text = StringLookup.get(31399)
                  + text.substring(text.length() - maxBufferLength);

        return StringLookup.get(31412)
               + getWindowTitle() + StringLookup.get(26109) + text;
    }

    public synchronized String getBufferedText()
    {
        StringBuffer text = new StringBuffer(4000);

        // The range runs from bufferedFrom inclusive to bufferedTo exclusive, so it is empty when the two
        // are equal.
        for(int lineIndex = bufferedFrom; lineIndex < bufferedTo; lineIndex++)
           text.append(canvas.getLineText(lineIndex));

        String str = replaceAll(text.toString(), StringLookup.get(19516), StringLookup.get(3141));
        if(str.length() > maxBufferLength)
           str = StringLookup.get(31399)
                 + str.substring(str.length() - maxBufferLength);

        return str;
    }

    public synchronized String[] getTextChunks()
    {
        String text = replaceAll(canvas.getText(), StringLookup.get(19516), StringLookup.get(3141));

        // There is one chunk per full maxBufferLength block plus one. Chunks are filled from the
        // end, so the last one holds the tail. For example, 45000 characters give 3 chunks: 5000
        // characters in the first, then 20000 in each of the other two, each of those with the
        // marker prefix.
        String[] chunks = new String[text.length() / maxBufferLength + 1];
        for(int i = chunks.length - 1; i >= 0; i--)
        {
            if(text.length() > maxBufferLength)
            {
                chunks[i] = StringLookup.get(31399) + text.substring(text.length()
                    - maxBufferLength);
                text = text.substring(0, text.length() - maxBufferLength);
            } else
            {
                chunks[i] = text;
                text = "";
            }
        }

        return chunks;
    }

    public void clearLines()
    {
        // Deferred calls are dropped before the canvas is reset, so none of them runs against the
        // cleared content.
        deferredCalls.removeAllElements();
        canvas.reset();
        scrollSource.setValue(0);
        backdrop = null;
    }

    /**
     * Attempt to focus the canvas.
     */
    @Override
    public void requestFocus()
    {
        canvas.requestFocus();
    }

    /**
     * Disable any current selection.
     */
    public void resetSelection()
    {
        if(canvas != null)
        {
            // Mouse coordinates of -1 mark that no selection point exists.
            regions.removeAllElements();
            mouseX = -1;
            mouseY = -1;
            canvas.hoveredIds.clear();
            canvas.eventTarget.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            canvas.repaint();
        }
    }

    public boolean hasMarkers()
    {
        return firstImage != null;
    }

    public boolean hasValidMarks()
    {
        if(firstImageName != null)
        {
            firstImage = context.lookupImage(StringLookup.get(1600) + firstImageName);
            hoverImage = context.lookupImage(StringLookup.get(1600) + hoverImageName);
            // Both marker images must be found. The sum of their widths is compared with the fixed
            // value -1234.
            if(firstImage != null && hoverImage != null)
                return -1234 != firstImage.getWidth(null)
                                + hoverImage.getWidth(null);
        }
        return false;
    }

    public void showMarks()
    {
        // Marks are shown once until resetMarks clears the dirty flag, and only when a firstImageName is
        // set.
        if(!dirty && firstImageName != null)
        {
            dirty = true;
            mustRender = true;
            startFlash(markColor, false);
            canvas.repaint();
        }
    }

    public void addMarkRect(Vector rects, int[] entryIds)
    {
        if(dirty && paintedMarkBounds != null)
        {
            // The anchor is stored unsigned, so the default -1 becomes 65535. entryIds must have
            // room at index rects.size().
            entryIds[rects.size()] = activeAnchor & 0xffff;
            rects.addElement(paintedMarkBounds);
        }
    }

    public void resetMarks()
    {
        // Every marker field is cleared and a render is forced. The canvas check allows this to be
        // called before the canvas is set up.
        dirty = false;
        firstImageName = null;
        hoverImageName = null;
        firstImage = null;
        hoverImage = null;
        activeAnchor = -1;
        label = null;
        markImageMode = 0;
        mustRender = true;
        if(canvas != null)
            canvas.repaint();
    }

    public void showTip(final String firstImageForDarkText, final String hoverImageForDarkText, final String firstImageForLightText, final String hoverImageForLightText, final int x, final int y, final int width, final int height, final int delaySeconds, final int durationSeconds, final String command, final String labelText, final Color foregroundForDarkText, final Color foregroundForLightText, final int fontSize, final int offsetX, final int offsetY) {
        if (this.firstImageName == null) {
            final boolean darkText = ColorUtil.brightness(this.textColor) < 200;
            this.firstImageName = (darkText ? firstImageForDarkText : firstImageForLightText);
            this.hoverImageName = (darkText ? hoverImageForDarkText : hoverImageForLightText);
            this.markColor = (darkText ? Color.white : Color.black);
            this.markCommand = command;
            this.borderWidth = 0;
            this.firstImageDrawn = false;
            this.hoverImageDrawn = false;
            this.bounds = new Rectangle(x, y, width, height);
            this.activeAnchor = this.canvas.getAnchorId();
            this.stateTime = System.currentTimeMillis() + delaySeconds * 1000;
            this.eventTime = this.stateTime + 750L + durationSeconds * 1000;
            this.label = labelText;
            this.foregroundColor = (darkText ? foregroundForDarkText : foregroundForLightText);
            this.overlayFontSize = fontSize;
            this.overlayOffsetX = offsetX;
            this.overlayOffsetY = offsetY;
            this.markImageMode = ((labelText != null && labelText.length() != 0) ? 1 : 0);
            this.context.scheduleTip(this);
        }
    }
    
    public Color colorFor(final PropertyImage propertyImage, final int mode) {
        return this.resolveColor(null, propertyImage, mode);
    }
    
    public String getBackgroundName() {
        return (this.backgroundName == null) ? StringLookup.get(453) : this.backgroundName;
    }
    
    public void setColors(final Color highlight, final Color backgroundColor) {
        this.highlightColor = highlight;
        this.setBackgroundColor(backgroundColor);
        this.backgroundImageMode = 9;
    }
    
    public Color resolveColor(final String imageName, final PropertyImage backgroundImage, final int mode) {
        final int imageMode = (mode < 0) ? this.backgroundImageMode : mode;
        Color highlight = null;
        this.backgroundImage = backgroundImage;
        this.backgroundName = imageName;
        this.backgroundImageMode = imageMode;
        this.backoffCount = 0;
        this.backoffLimit = 1;
        if (((imageMode & 0xF) == 0x9 || (imageMode & 0xF) == 0xA) && imageName != null) {
            String lowerName = imageName.toLowerCase();
            if (lowerName.endsWith(StringLookup.get(453))) {
                lowerName = lowerName.substring(0, lowerName.length() - 1);
            }
            if (lowerName.endsWith(StringLookup.get(5278)) || lowerName.endsWith(StringLookup.get(19272)) || lowerName.endsWith(StringLookup.get(18648)) || lowerName.endsWith(StringLookup.get(6159))) {
                lowerName = lowerName.substring(0, lowerName.length() - 4);
            }
            // The last six characters may carry a hex colour
            if (lowerName.length() >= 6) {
                highlight = AppContext.parseHexColor(lowerName.substring(lowerName.length() - 6));
                if (highlight != null) {
                    this.highlightColor = highlight;
                }
            }
        }
        this.mustRender = true;
        this.canvas.repaint();
        return highlight;
    }
    
    public void componentHidden(final ComponentEvent componentEvent) {
    }
    
    public void componentMoved(final ComponentEvent componentEvent) {
    }
    
    public void componentShown(final ComponentEvent componentEvent) {
        AppContext.sharedState.listTracker.onShown(this.canvas);
    }
    
    public void mouseExited(final MouseEvent mouseEvent) {
        this.setHovered(false);
        this.resetSelection();
        if (this.tooltipHint != null) {
            this.context.tooltips.hide(this.tooltipHint);
        }
        if (this.regions != null) {
            this.updateHover(false);
        }
    }
    
    @Override
    public void setBounds(final Rectangle rectangle) {
        if (this.canvas != null) {
            final Rectangle oldBounds = this.getBounds();
            super.setBounds(rectangle);
            this.canvas.setBounds(new Rectangle(rectangle.getSize()));
            this.propertyChanges.firePropertyChange(StringLookup.get(3608), oldBounds, rectangle);
        }
    }
    
    public void mouseClicked(final MouseEvent mouseEvent) {
        if (this.clickEnabled && this.clickCommand != null && this.context != null) {
            this.context.runCommand(this.clickCommand, StringLookup.get(31392));
        }
    }
    
    public void mousePressed(final MouseEvent mouseEvent) {
        this.mouseDown = true;
        this.pressX = mouseEvent.getX();
        this.pressY = mouseEvent.getY();
        this.clickUnhandled = false;
        final int modifiers = mouseEvent.getModifiers();
        final boolean shiftDown = (modifiers & MouseEvent.SHIFT_MASK) != 0x0;
        final boolean altDown = (modifiers & MouseEvent.ALT_MASK) != 0x0;
        final boolean controlDown = (modifiers & MouseEvent.CTRL_MASK) != 0x0;
        final boolean leftButton = (modifiers & MouseEvent.BUTTON1_MASK) != 0x0;
        if ((altDown || shiftDown) && leftButton) {
            if (this.context != null) {
                String action = StringLookup.get(26096);
                if (altDown) {
                    action = StringLookup.get(26515);
                }
                else if (mouseEvent.getClickCount() >= 2) {
                    action = StringLookup.get(26576);
                }
                AppContext.dispatchMouseAction(this.context, null, null, this, action, false, altDown, shiftDown, controlDown, this.getWindowTitle());
            }
        }
        else {
            final int x = mouseEvent.getX();
            final int y = mouseEvent.getY() + this.canvas.getScrollOffset();
            this.leftButtonPressed = leftButton;
            this.canvas.repaint();
            this.clickUnhandled = !this.canvas.processInput(x, y, leftButton, shiftDown, controlDown, altDown, true);
        }
    }
    
    public void mouseReleased(final MouseEvent mouseEvent) {
        this.mouseDown = false;
        this.linkPressed = false;
        this.dragging = false;
        final int x = mouseEvent.getX();
        final int y = mouseEvent.getY() + this.canvas.getScrollOffset();
        final int modifiers = mouseEvent.getModifiers();
        this.clickUnhandled = !this.canvas.processInput(x, y, (modifiers & MouseEvent.BUTTON1_MASK) != 0x0, (modifiers & MouseEvent.SHIFT_MASK) != 0x0, (modifiers & MouseEvent.CTRL_MASK) != 0x0, (modifiers & MouseEvent.ALT_MASK) != 0x0, false);
        this.canvas.repaint();
        if (this.clickUnhandled) {
            if (this.leftButtonPressed) {
                this.canvas.requestFocus();
            }
            else if (this.ownerFrame != null) {
                this.ownerFrame.activate();
            }
            else if (this.frame != null && this.context != null) {
                this.context.bringToFront((Component) this.frame);
            }
            this.clickUnhandled = false;
        }
    }
    
    public void mouseDragged(final MouseEvent mouseEvent) {
        this.clickUnhandled = false;
        if (this.dragging) {
            this.scrollBy(this.pressY - mouseEvent.getY());
        }
        this.pressX = mouseEvent.getX();
        this.pressY = mouseEvent.getY();
        this.trackMouse(mouseEvent);
    }
    
    private final void trackMouse(final MouseEvent mouseEvent) {
        this.mouseX = mouseEvent.getX();
        this.mouseY = mouseEvent.getY();
        this.updateHover(false);
    }
    
    public void refreshHover() {
        this.updateHover(true);
    }
    
    private final void updateHover(final boolean force) {
        if (this.regions == null) {
            return;
        }
        final Set hitIds = new HashSet();
        int hoverId = 0;
        int cursorType = 0;
        Rectangle currentBounds = null;
        try {
            for (int i = 0; i < this.regions.size(); ++i) {
                final Rectangle rectangle = (Rectangle)this.regions.elementAt(i);
                if (rectangle.inside(this.mouseX, this.mouseY)) {
                    final int regionId = this.activeRegionIds[i];
                    int blocksHover = 0;
                    int cellCursor = -1;
                    if (rectangle instanceof GridCell) {
                        final GridCell gridCell = (GridCell)rectangle;
                        blocksHover = ((gridCell.getLabel() != null && gridCell.getLabel().endsWith(StringLookup.get(31382))) ? 1 : 0);
                        if (blocksHover != 0) {
                            cellCursor = Cursor.DEFAULT_CURSOR;
                        }
                        else {
                            cellCursor = gridCell.getRowIndex();
                        }
                    }
                    if (cellCursor != -1) {
                        cursorType = cellCursor;
                    }
                    else {
                        cursorType = Cursor.HAND_CURSOR;
                    }
                    if (blocksHover != 0) {
                        hitIds.clear();
                        hoverId = 0;
                        currentBounds = null;
                    }
                    else {
                        hitIds.add(new Integer(regionId));
                        hoverId = regionId;
                        currentBounds = rectangle;
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        final boolean changed = this.canvas != null && !this.sameSet(this.canvas.hoveredIds, hitIds);
        if (changed || (hitIds.isEmpty() && this.activeHint != null)) {
            if (this.activeHint != null) {
                this.context.tooltips.hide(this.activeHint);
                this.activeHint = null;
            }
            if (!hitIds.isEmpty() && currentBounds instanceof GridCell) {
                final GridCell hoverCell = (GridCell)currentBounds;
                if (hoverCell.isFixed()) {
                    final String target = this.extractTarget(hoverCell.getLabel());
                    if (target != null) {
                        this.activeHint = target + '|' + this.hashCode() + '|' + hoverId;
                        final Rectangle hintBounds = this.mergeBounds(currentBounds, hoverId);
                        DockTarget dockTarget;
                        if (this.pendingAction != null) {
                            dockTarget = this.pendingAction;
                        }
                        else if (this.frame instanceof DockTarget) {
                            dockTarget = (DockTarget)this.frame;
                        }
                        else {
                            dockTarget = null;
                        }
                        if (dockTarget != null) {
                            final int column = hoverCell.getColumnIndex();
                            if (column >= 0) {
                                this.canvas.getLineText(column);
                            }
                            this.context.tooltips.show(target, this.activeHint, this, dockTarget, hintBounds, this.getFrame());
                        }
                    }
                }
            }
        }
        if (changed || force) {
            try {
                this.canvas.eventTarget.setCursor(Cursor.getPredefinedCursor(cursorType));
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            if (this.isHotspotHovered(this.activeAnchor) || hoverId == this.activeAnchor) {
                this.mustRender = true;
            }
            this.canvas.hoveredIds = hitIds;
            this.canvas.repaint();
        }
    }
    
    private final boolean isHotspotHovered(final int id) {
        return this.canvas.hoveredIds.contains(new Integer(id));
    }
    
    private final boolean sameSet(final Set set, final Set set2) {
        return set.size() == set2.size() && set.containsAll(set2);
    }
    
    private final Rectangle mergeBounds(final Rectangle rectangle, final int regionId) {
        final Rectangle merged = new Rectangle(rectangle);
        try {
            for (int i = this.regions.size() - 1; i >= 0; --i) {
                final Rectangle region = (Rectangle)this.regions.elementAt(i);
                if (this.activeRegionIds[i] == regionId && this.overlapsVertically(merged, region)) {
                    merged.add(region);
                }
            }
        }
        catch (Exception ex) {}
        return this.toComponentBounds(merged);
    }
    
    private final boolean overlapsVertically(final Rectangle rectangle, final Rectangle rectangle2) {
        return (rectangle.y == rectangle2.y && rectangle.height == rectangle2.height) || (rectangle.y < rectangle2.y && rectangle.y + rectangle.height > rectangle2.y + rectangle2.height) || (rectangle.y > rectangle2.y && rectangle.y + rectangle.height < rectangle2.y + rectangle2.height);
    }
    
    private final String extractTarget(String tag) {
        String target = null;
        if (tag != null) {
            final String[] parts = parseTagParts(tag, true);
            if (parts != null && parts.length >= 2) {
                tag = parts[1];
                target = this.parseTarget(tag);
                if (target == null && parts.length >= 3) {
                    tag = parts[2];
                    target = this.parseTarget(tag);
                }
            }
        }
        return target;
    }
    
    private final String parseTarget(final String s) {
        if (s != null && s.startsWith(StringLookup.get(10014))) {
            return encodeText(s.substring(3));
        }
        if (s != null && s.startsWith(StringLookup.get(25829))) {
            final String rest = s.substring(4);
            final int index = rest.indexOf(58);
            return encodeText((index > -1) ? rest.substring(0, index) : rest);
        }
        if (s != null && s.startsWith(StringLookup.get(31375))) {
            return encodeText(s.substring(6));
        }
        return null;
    }
    
    private final Rectangle toComponentBounds(final Rectangle rectangle) {
        final Rectangle panelBounds = this.getBounds();
        final Rectangle result = new Rectangle();
        result.x = rectangle.x + panelBounds.x;
        result.y = rectangle.y + panelBounds.y;
        result.width = rectangle.width;
        result.height = rectangle.height;
        return result;
    }
    
    public void mouseMoved(final MouseEvent mouseEvent) {
        this.trackMouse(mouseEvent);
        if (this.tooltipHint != null) {
            this.context.tooltips.show(null, this.tooltipHint, this, null, null, null);
        }
    }
    
    public void keyTyped(final KeyEvent keyEvent) {
        this.forwardKeyEvent(keyEvent);
    }
    
    public void keyReleased(final KeyEvent keyEvent) {
        this.forwardKeyEvent(keyEvent);
        this.canvas.refresh();
    }
    
    public void keyPressed(final KeyEvent keyEvent) {
        if (!this.forwardKeyEvent(keyEvent)) {
            int offset = this.canvas.getScrollOffset();
            final int visibleAmount = this.scrollSource.getVisibleAmount();
            final int maximum = this.scrollSource.getMaximum();
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_PAGE_UP: {
                    offset -= visibleAmount;
                    this.scrollAnimating = false;
                    break;
                }
                case KeyEvent.VK_PAGE_DOWN: {
                    offset += visibleAmount;
                    this.scrollAnimating = false;
                    break;
                }
                case KeyEvent.VK_UP: {
                    offset -= 18;
                    this.scrollAnimating = false;
                    break;
                }
                case KeyEvent.VK_DOWN: {
                    offset += 18;
                    this.scrollAnimating = false;
                    break;
                }
            }
            if (offset < 0) {
                offset = 0;
            }
            if (offset > maximum - visibleAmount) {
                offset = maximum - visibleAmount;
            }
            this.scrollSource.setValue(offset);
            this.canvas.setScrollOffset(offset);
            if (offset == maximum - visibleAmount) {
                this.setActive(true);
            }
            else {
                this.setActive(false);
            }
            this.canvas.repaint();
        }
    }
    
    // Passes the key event to the selected grid item; true if it was consumed there
    private final boolean forwardKeyEvent(final KeyEvent keyEvent) {
        this.handleTabKey(keyEvent);
        if (this.selectedIndex >= 0) {
            final GridItem item = this.canvas.getGridItem(this.selectedIndex);
            if (item != null) {
                switch (keyEvent.getID()) {
                    case KeyEvent.KEY_PRESSED: {
                        item.keyPressed(keyEvent);
                        break;
                    }
                    case KeyEvent.KEY_TYPED: {
                        item.keyTyped(keyEvent);
                        break;
                    }
                    case KeyEvent.KEY_RELEASED: {
                        item.keyReleased(keyEvent);
                        break;
                    }
                    default: {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    private final void handleTabKey(final KeyEvent keyEvent) {
        if (keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getKeyCode() == KeyEvent.VK_TAB && !keyEvent.isAltDown() && !keyEvent.isControlDown()) {
            this.canvas.moveFocus(keyEvent.isShiftDown());
        }
    }
    
    public void componentResized(final ComponentEvent componentEvent) {
        this.updateScroll();
        this.canvas.repaint();
    }
    
    public void updateScroll() {
        final int maximum = this.scrollSource.getMaximum();
        final int visibleAmount = this.scrollSource.getVisibleAmount();
        final int value = this.scrollSource.getValue();
        final int contentHeight = this.canvas.getCurrentHeight();
        final int height = this.getSize().height;
        int offset;
        if (maximum == visibleAmount) {
            offset = 0;
        }
        else {
            offset = value * (contentHeight - height) / (maximum - visibleAmount);
        }
        if (this.active) {
            offset = contentHeight - height;
            if (offset < 0) {
                offset = 0;
            }
        }
        this.canvas.setScrollOffset(offset);
        this.scrollSource.setValues(offset, height, 0, contentHeight);
        this.scrollSource.setBlockIncrement(this.scrollSource.getVisibleAmount());
        if (offset == contentHeight - height || height > contentHeight) {
            this.setActive(true);
        }
        else {
            this.setActive(false);
        }
    }
    
    public void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
        this.adjusting = true;
        this.scrollTo(this.scrollSource.getValue());
    }
    
    public void scrollBy(final int delta) {
        if (delta != 0) {
            this.scrollTo(this.canvas.getScrollOffset() + delta);
        }
    }
    
    public void resetItems() {
        final Enumeration<EmbeddedItem> elements = Collections.enumeration((List<EmbeddedItem>) this.embeddedItems);
        while (elements.hasMoreElements()) {
            elements.nextElement().stop();
        }
        this.canvas.repaint();
    }
    
    public void scrollTo(final int offset) {
        this.scrollAnimating = false;
        this.canvas.setScrollOffset(offset);
        if (offset >= this.scrollSource.getMaximum() - this.scrollSource.getVisibleAmount()) {
            this.setActive(true);
        }
        else {
            this.setActive(false);
        }
        this.canvas.repaint();
    }
    
    public void requestRepaint() {
        this.dirtyFlag = true;
    }
    
    // Returns { metrics, height, descent } for the font, cached
    public static Object[] getFontData(final Font key) {
        Object[] data = (Object[])colorCache.get(key);
        if (data == null) {
            CodeViewPanel.toolkit.getFontMetrics(CodeViewPanel.markerFont);
            final FontMetrics fontMetrics = CodeViewPanel.toolkit.getFontMetrics(key);
            data = new Object[] { fontMetrics, new Integer(fontMetrics.getHeight()), new Integer(fontMetrics.getDescent()) };
            colorCache.put(key, data);
        }
        return data;
    }
    
    public static FontMetrics getCachedFontMetrics(final Font font) {
        return (FontMetrics)getFontData(font)[0];
    }
    
    public static String truncateText(final String text, final int maxWidth, final Font font, final String suffix) {
        return truncateWithSuffix(text, maxWidth, font, suffix, (FontMetrics)getFontData(font)[0]);
    }
    
    public static String truncateWithSuffix(final String text, final int maxWidth, final Font font, final String suffix, final FontMetrics fontMetrics) {
        String result;
        if (fontMetrics.stringWidth(text) <= maxWidth) {
            result = text;
        }
        else {
            int count = 0;
            int width = fontMetrics.stringWidth(suffix);
            while (width < maxWidth && count < text.length()) {
                width += fontMetrics.charWidth(text.charAt(count));
                ++count;
            }
            result = text.substring(0, count) + suffix;
        }
        return result;
    }
    
    public static String[] wrapLines(final String text, final int maxWidth, final Font font, final FontMetrics fontMetrics, final int maxLines, final String suffix) {
        String[] lines = wrapText(text, maxWidth, fontMetrics);
        if (lines.length > maxLines) {
            final String[] kept = new String[maxLines];
            for (int i = 0; i < maxLines; ++i) {
                kept[i] = lines[i];
                if (i == maxLines - 1) {
                    kept[i] = truncateText(kept[i], maxWidth - 5, font, suffix);
                }
            }
            lines = kept;
        }
        return lines;
    }
    
    // Word-wraps the text into lines no wider than maxWidth; over-wide words are split
    public static String[] wrapText(final String text, final int maxWidth, final FontMetrics fontMetrics) {
        if (text == null) {
            return new String[0];
        }
        final Vector<String> lines = new Vector<String>();
        final StringBuffer sb = new StringBuffer();
        final int space = 32;
        String[] words = AppContext.split(text, (char)space);
        final int spaceWidth = fontMetrics.stringWidth(String.valueOf((char)space));
        int lineStart = 0;
        int lineWidth = 0;
        int wordWidth = 0;
        int trailingWidth = spaceWidth;
        for (int i = 0; i < words.length; ++i) {
            if (i == words.length - 1 && !text.endsWith(String.valueOf((char)space))) {
                trailingWidth = 0;
            }
            wordWidth = fontMetrics.stringWidth(words[i]) + trailingWidth;
            if (wordWidth > maxWidth) {
                int splitAt = words[i].length() - 1;
                for (int partWidth = Integer.MAX_VALUE; splitAt >= 0 && partWidth > maxWidth; partWidth = fontMetrics.stringWidth(words[i].substring(0, splitAt)), --splitAt) {}
                if (splitAt > 0) {
                    final String[] split = new String[words.length + 1];
                    for (int j = 0; j < i; ++j) {
                        split[j] = words[j];
                    }
                    split[i] = words[i].substring(0, splitAt);
                    split[i + 1] = words[i].substring(splitAt);
                    if (i + 1 < words.length) {
                        for (int k = i + 1; k < words.length; ++k) {
                            split[k + 1] = words[k];
                        }
                    }
                    words = split;
                    --i;
                    continue;
                }
            }
            lineWidth += wordWidth;
            if (lineWidth > maxWidth) {
                for (int l = lineStart; l < i; ++l) {
                    sb.append(words[l]).append((char)space);
                    ++lineStart;
                }
                lines.add(sb.toString());
                lineWidth = wordWidth;
                sb.delete(0, sb.length());
            }
        }
        for (int i = lineStart; i < words.length; ++i) {
            sb.append(words[i]).append((char)space);
            ++lineStart;
        }
        lines.add(sb.toString());
        lineWidth = wordWidth;
        final String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            result[i] = lines.elementAt(i).toString();
        }
        return result;
    }
    
    public static Font defaultFont(final boolean bold, final boolean italic, final int size) {
        return namedFont(StringLookup.get(1431), bold, italic, size);
    }
    
    public static Font namedFont(final String family, final boolean bold, final boolean italic, final int size) {
        return AppContext.fontFamily(family).derive(bold, italic, size);
    }
    
    public static Font fontFromFlags(final int bold, final int italic, final int size) {
        return defaultFont(bold != 0, italic != 0, size);
    }
    
    public static Font namedFontFromFlags(final String family, final int bold, final int italic, final int size) {
        return namedFont(family, bold != 0, italic != 0, size);
    }
    
    public static Color readColor(final ChatMessage chatMessage) {
        final ChatMessage rgb = chatMessage.getChild(StringLookup.get(31354));
        final int red = rgb.getInt(StringLookup.get(31360)) & 0xFF;
        final int green = rgb.getInt(StringLookup.get(31364)) & 0xFF;
        final int blue = rgb.getInt(StringLookup.get(31370)) & 0xFF;
        return parseColor(red + StringLookup.get(18379) + green + StringLookup.get(18379) + blue);
    }
    
    public static Color colorByCode(final String code) {
        switch (code.charAt(0)) {
            case 'K': {
                return Color.black;
            }
            case 'L': {
                return Color.lightGray;
            }
            case 'A': {
                return Color.gray;
            }
            case 'D': {
                return Color.darkGray;
            }
            case 'R': {
                return Color.red;
            }
            case 'P': {
                return Color.pink;
            }
            case 'O': {
                return Color.orange;
            }
            case 'Y': {
                return Color.yellow;
            }
            case 'G': {
                return Color.green;
            }
            case 'E': {
                return parseColor(StringLookup.get(31346));
            }
            case 'C': {
                return Color.cyan;
            }
            case 'B': {
                return Color.blue;
            }
            case 'M': {
                return Color.magenta;
            }
            case 'N': {
                return parseColor(StringLookup.get(31337));
            }
            case 'W': {
                return Color.white;
            }
            case '[': {
                if (code.length() < 3) {
                    return null;
                }
                return parseColor(code.substring(1, code.length() - 1));
            }
            default: {
                return null;
            }
        }
    }
    
    // Accepts "r,g,b[,a]" or a three-character form whose characters are the component values
    public static Color parseColor(String s) {
        Color color = (Color) colorCache.get(StringLookup.get(19469) + s);
        if (color == null) {
            String shortForm = null;
            if (s.length() == 3) {
                final StringBuffer sb = new StringBuffer(12);
                for (int i = 0; i < 3; ++i) {
                    char c = s.charAt(i);
                    if (c == '\u0001') {
                        c = '\0';
                    }
                    sb.append((int)c);
                    if (i != 2) {
                        sb.append(StringLookup.get(18379));
                    }
                }
                shortForm = s;
                s = sb.toString();
                color = (Color) colorCache.get(StringLookup.get(19469) + s);
            }
            if (color == null) {
                try {
                    final StringTokenizer stringTokenizer = new StringTokenizer(s, StringLookup.get(18379));
                    final int red = Integer.parseInt(stringTokenizer.nextToken());
                    final int green = Integer.parseInt(stringTokenizer.nextToken());
                    final int blue = Integer.parseInt(stringTokenizer.nextToken());
                    int alpha = 255;
                    if (!AppContext.alphaDisabled && stringTokenizer.hasMoreTokens()) {
                        alpha = Integer.parseInt(stringTokenizer.nextToken());
                    }
                    if (red < 0 || green < 0 || blue < 0 || alpha < 0 || red > 255 || green > 255 || blue > 255 || alpha > 255 || (!s.equals("" + red + ',' + green + ',' + blue) && !s.equals("" + red + ',' + green + ',' + blue + ',' + alpha))) {
                        return null;
                    }
                    if (alpha < 255) {
                        color = new Color(red, green, blue, alpha);
                    }
                    else {
                        color = new Color(red, green, blue);
                    }
                }
                catch (Exception ex) {
                    return null;
                }
                colorCache.put(StringLookup.get(19469) + s, color);
            }
            if (shortForm != null) {
                colorCache.put(StringLookup.get(19469) + shortForm, color);
            }
        }
        return color;
    }
    
    public void setAffixes(final String prefix, final String suffix) {
        this.labelPrefix = prefix;
        this.labelSuffix = suffix;
    }
    
    public void setListener(final StringResolver resolver) {
        this.textResolver = resolver;
    }
    
    public void showLabel(final String text) {
        if (this.labelPrefix != null) {
            this.renderMarkup(this.labelPrefix + text + this.labelSuffix, true, false);
        }
        else {
            this.showText(text);
        }
    }
    
    public void showText(final String text) {
        this.renderMarkup(text, true, true);
    }

	/**
	 * Parses the inline markup and lays it out on the canvas. Calls made
	 * while the canvas is not yet sized are queued instead.
	 */
	public void renderMarkup(String script, boolean visible,
			boolean paintNow) {

		if (canvas == null) {
			return;
		}

		synchronized (renderLock) {
			// Style flags and the edit permission start fresh on every call. deferring stays true
			// only while this block runs and is cleared after the final repaint.
			styleFlags = 0;
			deferring = true;
			canvas.refresh();
			// The canvas gets this one-element array on every layout call so that it can share a
			// running value across calls.
			int[] lineBudget = {1};
			// Deferral needs both an unready canvas and a width of at most 10 pixels. Each
			// deferred call adds three elements in a fixed order: script, visible, then paintNow.
			// Anything that replays the queue must read them back in that order. Even a deferred
			// call still runs setAllExpanded and repaint at the end.
			if (!canvas.ready && canvas.getSize().width <= 10) {
				deferredCalls.addElement(script);
				deferredCalls.addElement(new Boolean(visible));
				deferredCalls.addElement(new Boolean(paintNow));
			} else {
				// textResolver translates the text before the fixed replacements run. The
				// replacements therefore see the translated markup, not the raw script.
				String markup = script;

				if (textResolver != null) {
					markup = textResolver.translate(markup);
				}

				layoutPending = true;
				markup = replaceAll(markup, StringLookup.get(30414),
						StringLookup.get(2105));
				markup = replaceAll(markup, StringLookup.get(550),
						StringLookup.get(2105));
				markup = replaceAll(markup, StringLookup.get(17677),
						StringLookup.get(2105));
				// Only the last occurrence is replaced, unlike the three calls above, which
				// replace every occurrence.
				markup = replaceLast(markup, "\u657a",
						StringLookup.get(3141));

				try {
					Color color = textColor;
					final int len = markup.length();
					StringBuffer pendingText = new StringBuffer(20);
					String fontName = StringLookup.get(1431);
					int bold = 0;
					int italic = 0;
					int fontSize = defaultSize;
					int spanOpen = 0;

					for (int j = 0; j < len; ++j) {
						final char c = markup.charAt(j);
						switch (c) {
						case ' ':
							pendingText.append(' ');

							// Pending text is flushed at a space that follows a non-space.
							// Consecutive spaces build up until the buffer is longer than 10
							// characters. For example, "ab " is flushed at once, while a run of
							// spaces is held.
							if (pendingText.length() > 1
									&& pendingText.charAt(pendingText.length() - 2) != ' '
											|| pendingText.length() > 10) {
								Font font = namedFontFromFlags(fontName, bold, italic, fontSize);
								canvas.addText(filterText(
										pendingText.toString(), true, font), font,
										color, (short) 0, lineBudget);
								pendingText = new StringBuffer(20);
							}
							break;
						// A doubled quote or underscore adds one literal character and skips the
						// second one. A single one falls through: pending text is flushed and then
						// italic or bold is toggled.
						case '"':
						case '_':
							// a doubled marker stands for the character itself
							if (j + 1 < len && c == markup.charAt(j + 1)) {
								++j;
								pendingText.append(c);
								break;
							}
						case '\u00a7':
						case '\u00b0':
							if (pendingText.length() > 0) {
								Font font = namedFontFromFlags(fontName, bold, italic, fontSize);
								canvas.addText(filterText(
										pendingText.toString(), true, font), font,
										color, (short) 0, lineBudget);
								pendingText = new StringBuffer(20);
							}

							switch (c) {
							case '"':
								// italic and bold only ever hold 0 or 1, so 1 - x flips them. For example,
								// 0 becomes 1 and 1 becomes 0.
								italic = 1 - italic;
								break;
							case '_':
								bold = 1 - bold;
								break;
							// A section mark resets every style to its default. If a numbered span
							// is still open, this also emits the closing text.
							case '\u00a7':
								fontName = StringLookup.get(1431);
								bold = 0;
								italic = 0;
								fontSize = defaultSize;
								color = textColor;
								styleFlags = 0;
								if (spanOpen != 0) {
									canvas.addText(StringLookup.get(30417),
											null, textColor, lineBudget);
									spanOpen = 0;
								}
								break;
							case '\u00b0': {

								// A style marker at the very end of the text is ignored.
								if (j + 1 >= len) {
									break;
								}

								// The style block ends at the next unescaped degree sign or the
								// next section mark, whichever comes first. If it ends at a
								// section mark, isLastStyle makes the styles reset once the codes
								// have been applied.
								int end = markup.indexOf('\u00b0', j + 1);

								while (end >= 0 && isEscaped(markup, end)) {
									end = markup.indexOf('\u00b0', end + 1);
								}

								int sectionEnd = markup.indexOf('\u00a7', j + 1);

								boolean isLastStyle = false;

								if (sectionEnd >= 0 && (sectionEnd < end || end < 0)) {
									end = sectionEnd;
									isLastStyle = true;
								}

								// If there is no closing marker, parsing stops here and the rest
								// of the text is dropped.
								if (end < 0) {
									j = len;
									break;
								}

								int pos = j + 1;

								// An empty block, made of two degree signs in a row, only resets
								// the color.
								if (markup.charAt(pos) == '\u00b0') {
									color = textColor;
									j = pos;
									break;
								}

								// codesValid goes false at the first code that is not recognized or
								// is malformed. The codes after it inside this block are then
								// skipped.
								boolean codesValid = true;

								// style codes between the markers
								for (; pos < end && codesValid; pos++) {
									final char code = markup.charAt(pos);
									switch (code) {
									case '!':
										canvas.addText(StringLookup.get(31208),
												namedFontFromFlags(fontName, 0, 0,
														defaultSize), textColor,
														lineBudget);
										break;
									case '-':
										canvas.addText(null, null, color,
												lineBudget);
										// falls through: the rule takes a line of its own
									case '#':
										canvas.addBlankLine();
										break;
									case '%':
									case '+':
										// '%' reads exactly 2 digits and '+' reads exactly 4. For
										// example, "+0012" gives 12 and moves pos forward by 4.
										// The loop's pos++ then steps past the last digit.
										if (pos + 2 < end) {
											try {
												final int plusCode = code == '+' ? 1 : 0;
												final String digits = markup
														.substring(pos + 1,
																pos + (plusCode != 0 ? 5 : 3));
												final int number = Integer
														.parseInt(digits);
												final String newText = (plusCode != 0 ? StringLookup
														.get(20835) : "")
														+ number;
												pos += plusCode != 0 ? 4 : 2;
												// In compact mode a '+' value is still consumed, but
												// nothing is emitted and spanOpen is left as it was.
												if (compactMode && plusCode != 0) {
													break;
												}
												// A nonzero number marks an open span. The
												// section-mark reset, or the end of the text, emits
												// the closing text for it.
												spanOpen = number == 0 ? 0 : 1;
												canvas.addText(newText, null, color,
														lineBudget);
												break;
											} catch (final Exception e) {
												// not a number: ends the style codes below
											}
										}
										codesValid = false;
										break;
									case '0':
									case '1':
									case '2':
									case '3':
									case '4':
									case '5':
									case '6':
									case '7':
									case '8':
									case '9': {
										int size = 0;
										int digitEnd = pos;
										// The digit scan stops at the closing marker, because that
										// marker is not a digit.
										for (char digit = markup.charAt(digitEnd); digit >= '0'
												&& digit <= '9'; digit = markup.charAt(digitEnd)) {
											size = size * 10 + (digit - 48);
											digitEnd++;
										}
										// A size is accepted only from 1 to 300, or from 1 to 30
										// in compact mode. For example, "12" sets the size to 12,
										// while "0" or "500" stops the codes. pos is set to the
										// last digit because the loop advances it.
										if (size >= 1 && size <= (compactMode ? 30 : 300)) {
											fontSize = size;
											pos = digitEnd - 1;
											break;
										}
										codesValid = false;
										break;
									}
									// A command runs from '>' to the next unescaped '<' inside the
									// block. When context is null, the command is skipped without
									// any effect.
									case '>': {
										int emark = pos;
										do {
											emark = markup.indexOf('<',
													emark + 1);
										} while (isEscaped(markup, emark));
										if (emark >= 0 && emark < end) {
											String command = markup
													.substring(pos + 1, emark);
											if (context != null) {
												final String lowerCommand = command
														.toLowerCase();
												if (lowerCommand.equals(StringLookup
														.get(30420))) {
													canvas.releaseSequence();
												} else if (!lowerCommand
														.startsWith(StringLookup
																.get(30423))
																&& (lowerCommand.endsWith(StringLookup
																		.get(5278))
																		|| lowerCommand.endsWith(StringLookup
																				.get(19272))
																				|| lowerCommand.endsWith(StringLookup
																						.get(18648))
																						|| lowerCommand.endsWith(StringLookup
																								.get(6159)))) {
													final String[] actions = splitOnce(
															command, '|', false);
													String directory = StringLookup
															.get(1600);
													if (actions[0]
															.startsWith(StringLookup
																	.get(6164))) {
														directory = "";
													}
													String imageSpec = directory
															+ actions[0];
													if (actions[1] != null) {
														imageSpec += StringLookup
																.get(11077)
																+ directory
																+ actions[1];
														if (actions[1]
																.indexOf(StringLookup
																		.get(30425)) >= 0) {
															context.markLink(
																	directory
																	+ actions[1],
																	canvas);
														}
													}
													canvas.addText(
															imageSpec, markerFont,
															null, canvas
															.nextSequence(),
															lineBudget);
												} else if (lowerCommand.endsWith(StringLookup
														.get(30436))
														|| lowerCommand.endsWith(StringLookup
																.get(30440))) {
													try {
														if (!compactMode) {
															if (command
																	.startsWith(StringLookup
																			.get(30445))) {
																context.stopAll();
															} else {
																context.loadSound(command).play();
															}
														}
													} catch (final Exception e) {
														AppContext.logError(StringLookup
																.get(30448)
																+ command
																+ StringLookup
																.get(2375)
																+ e);
													}
												} else if (lowerCommand.equals(StringLookup
														.get(29796))) {
													canvas.addText(
															alignLeftMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(29804))) {
													canvas.addText(
															alignRightMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30407))) {
													canvas.addText(
															alignCenterMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30481))) {
													canvas.addText(
															alignJustifyMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30489))) {
													if (!compactMode) {
														// This changes the local visible, so it overrides
														// the caller's value at the final setAllExpanded.
														visible = false;
													}
												} else if ((lowerCommand.startsWith(StringLookup
														.get(30497))
														|| lowerCommand.startsWith(StringLookup
																.get(30512)))
														&& !compactMode) {
													final StringTokenizer st = new StringTokenizer(
															command.substring(1),
															StringLookup.get(11077));
													try {
														st.nextToken();

														final String darkTextImage = st.nextToken();
														final String darkTextHover = st.nextToken();
														final String lightTextImage = st.nextToken();
														final String lightTextHover = st.nextToken();
														final int tipX = Integer.parseInt(st.nextToken());
														final int tipY = Integer.parseInt(st.nextToken());
														final int tipWidth = Integer.parseInt(st.nextToken());
														final int tipHeight = Integer.parseInt(st.nextToken());
														final int delaySeconds = Integer.parseInt(st.nextToken());
														final int durationSeconds = Integer.parseInt(st.nextToken());
														final String tipCommand = st.nextToken();

														String tipLabel = null;
														Color labelColorDark = null;
														Color labelColorLight = null;
														int labelFontSize = 0;
														int labelOffsetX = 0;
														int labelOffsetY = 0;

														if (st.hasMoreTokens()) {
															tipLabel = st.nextToken();
															labelColorDark = parseColor(st.nextToken());
															labelColorLight = parseColor(st.nextToken());
															labelFontSize = Integer.parseInt(st.nextToken());
															labelOffsetX = Integer.parseInt(st.nextToken());
															labelOffsetY = Integer.parseInt(st.nextToken());
														}

														showTip(darkTextImage, darkTextHover, lightTextImage, lightTextHover,
																tipX, tipY, tipWidth, tipHeight, delaySeconds, durationSeconds,
																tipCommand, tipLabel, labelColorDark, labelColorLight,
																labelFontSize, labelOffsetX, labelOffsetY);
													} catch (final Exception e) {
														e.printStackTrace();
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(30526)) && !compactMode) {
													String cellArgs = lowerCommand.substring(StringLookup
															.get(30526).length());
													final boolean activate = cellArgs
															.startsWith(StringLookup.get(2160));
													if (activate) {
														cellArgs = cellArgs.substring(1);
													}
													// An empty id uses the newly allocated one.
													// currentCellFlag always records the allocated id, even
													// when an explicit id was given.
													final ParsedValues items = parseNamedValues(
															cellArgs, false, 1);
													final String idText = items.segments[0];
													final short itemId = allocateId();

													int id;

													if (idText.length() > 0) {
														id = Integer
																.parseInt(idText);
													} else {
														id = itemId;
													}

													currentCellFlag = itemId;

													canvas.addCell(id,
															itemId, items.options);

													canvas.addText(checkboxMarker,
															markerFont,
															intToColor(id), lineBudget);

													if (activate) {
														canvas.headerBlock.selectRow(id, itemId, true);
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(30536))) {
													final ParsedValues items = parseNamedValues(
															command.substring(
																	StringLookup
																	.get(30536)
																	.length()),
																	false, 2);
													final String idText = items.segments[0];
													String fieldText = "";
													if (items.segments.length > 1) {
														fieldText = encodeText(items.segments[1]);
													}

													int id;
													if (idText.length() > 0) {
														id = Integer
																.parseInt(idText);
													} else {
														id = allocateId();
													}
													canvas.addGridItem(
															id,
															fieldText,
															fontSize,
															items.options,
															color);

													final Font font = namedFontFromFlags(
															fontName, bold, italic,
															fontSize);

													canvas.addText(
															textFieldMarker,
															font, intToColor(id),
															lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30548))) {
													final ParsedValues parts = parseNamedValues(
															command.substring(
																	StringLookup
																	.get(30548)
																	.length(),
																	command.length() - 1),
																	true, 2);

													final int mode = Integer
															.parseInt(encodeText(parts.segments[0]));

													final String idText = parts.segments[1];

													final ChoiceWidget choice = ChoiceWidget
															.create(mode,
																	parts.options,
																	this,
																	namedFontFromFlags(
																			fontName,
																			bold,
																			italic,
																			fontSize));

													int id;
													if (idText.length() > 0) {
														id = Integer
																.parseInt(idText);
													} else {
														id = allocateId();
													}
													final Font font = namedFontFromFlags(
															fontName, bold, italic,
															fontSize);

													canvas.entries
													.put(new Integer(
															id),
															choice);

													canvas.addText(
															choiceMarker,
															font,
															intToColor(id),
															lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30557))) {
													final ParsedValues items = parseNamedValues(
															command.substring(
																	StringLookup
																	.get(30557)
																	.length()),
																	true, 2);

													final String buttonName = encodeText(items.segments[0]);

													final String idText = items.segments[1];

													int id;
													if (idText.length() > 0) {
														id = Integer
																.parseInt(idText);
													} else {
														id = allocateId();
													}
													final Font font = namedFontFromFlags(
															fontName, bold, italic,
															fontSize);

													canvas.createComponent(
															id,
															buttonName,
															font,
															items.options);

													canvas.addText(
															buttonMarker,
															font,
															intToColor(id),
															lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30566))) {
													final String tableText = command
															.substring(StringLookup
																	.get(30566)
																	.length());

													final Hashtable properties = AppContext
															.parseTable(StringLookup
																	.get(2632)
																	+ tableText
																	+ StringLookup
																	.get(2632));

													final Integer idValue = (Integer) properties
															.get(StringLookup
																	.get(26930));
													int id;
													if (idValue != null
															&& idValue
															.intValue() > 0) {
														id = idValue
																.intValue();
													} else {
														id = allocateId();
													}

													final Font font = namedFontFromFlags(
															fontName, bold, italic,
															fontSize);

													canvas.createWidget(
															id,
															font,
															properties);

													canvas.addText(
															titleBarMarker,
															font,
															intToColor(id),
															lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30575))) {
													final String chartMarkup = command
															.substring(StringLookup
																	.get(30575)
																	.length());

													final Hashtable tokens = AppContext
															.parseTableWith(
																	StringLookup
																	.get(11077)
																	+ chartMarkup
																	+ StringLookup
																	.get(11077),
																	'|',
																	'=');

													final Font font = namedFontFromFlags(
															fontName,
															bold,
															italic,
															fontSize);

													final ChartBars chartBars = new ChartBars(
															context,
															canvas,
															font,
															color,
															resolveFlag((styleFlags & 1) != 0));

													chartBars.setValues(tokens);

													final ChartBars.ChartBar bars[] = chartBars
															.getBars();

													// Each bar gets its own id and its own marker, so
													// the canvas can find every bar separately.
													for (int k = 0; k < bars.length; ++k) {
														final short barId = allocateId();
														canvas.entries
														.put(new Integer(
																barId),
																bars[k]);
														canvas.addText(
																chartBarMarker,
																font,
																intToColor(barId),
																lineBudget);
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(30587))) {
													final String slotText = lowerCommand.substring(StringLookup
															.get(30587)
															.length());

													String marker;
													Color markerColor = color;
													int slot = AppContext
															.parseIntOr(
																	slotText,
																	-1);
													// A non-numeric slot is registered by name and gets
													// a Slot entry. Numeric slots are grouped in steps
													// of 25. For example, 30 selects alphaHalfMarker and 80
													// selects alphaFullMarker.
													if (slot < 0) {
														marker = alphaSlotMarker;
														final short slotId = registerId(slotText);
														canvas.entries
														.put((int) slotId,
																new Slot());
														markerColor = intToColor(slotId);
													} else if (slot <= 25) {
														marker = alphaQuarterMarker;
													} else if (slot <= 50) {
														marker = alphaHalfMarker;
													} else if (slot <= 75) {
														marker = alphaThreeQuartersMarker;
													} else {
														marker = alphaFullMarker;
													}
													canvas.addText(
															marker,
															markerFont,
															markerColor, lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30603))) {
													fontName = lowerCommand.substring(StringLookup
															.get(30603)
															.length());
												} else if (lowerCommand.startsWith(StringLookup
														.get(30610))) {
													if (lowerCommand.substring(StringLookup
															.get(30610)
															.length())
															.startsWith(StringLookup
																	.get(19465))) {
														canvas.addText(
																activeOnMarker,
																markerFont,
																color,
																lineBudget);
													} else {
														canvas.addText(
																activeOffMarker,
																markerFont,
																color,
																lineBudget);
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(30631))) {
													try {
														final Backdrop newBackdrop = Backdrop
																.parse(command
																		.substring(StringLookup
																				.get(30631)
																				.length()));
														addEntry(new BackdropItem(
																newBackdrop,
																null,
																canvas));
														canvas.repaint();
													} catch (final Exception e) {
														e.printStackTrace();
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(30652))) {
													setMessage(command.substring(StringLookup
															.get(30652)
															.length()));
												} else if (lowerCommand.startsWith(StringLookup
														.get(30673))) {
													try {
														final String itemText = command.substring(StringLookup
																.get(30673)
																.length());

														final String tableText = itemText
																.startsWith(StringLookup
																		.get(11077)) ? itemText
																				: StringLookup
																				.get(30682)
																				+ itemText;

														final ChatWindow chatWindow = ownerFrame instanceof ChatWindow ? (ChatWindow) ownerFrame
																: null;

														final PageSet source = chatWindow == null ? null
																: chatWindow
																.getSource();

														final Hashtable properties = AppContext
																.parseTableWith(
																		tableText
																		+ StringLookup
																		.get(11077),
																		'|',
																		':');

														if (StringLookup
																.get(30685)
																.equals(properties
																		.get(StringLookup
																				.get(4917)))) {
															addEntry(new ChoiceAction(
																	context,
																	properties));
														} else if (StringLookup
																.get(30694)
																.equals(properties
																		.get(StringLookup
																				.get(4917)))) {
															addEntry(new ToggleAction(
																	context,
																	properties));
														} else if (StringLookup
																.get(30700)
																.equals(properties
																		.get(StringLookup
																				.get(4917)))) {
															addEntry(new LinkAction(
																	context,
																	properties));
														} else {
															final EmbeddedItem embeddedItem = new CustomItem(
																	context,
																	source, properties);

															embeddedItems
															.add(embeddedItem);

															canvas.addText(
																	embeddedItemMarker,
																	markerFont,
																	intToColor(embeddedItem
																			.getSlot()),
																			lineBudget);
														}
													} catch (final Exception e) {
														e.printStackTrace();
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(30712))) {
													canvas.addText(
															roundedBoxStartMarker,
															markerFont, color,
															lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30728))) {
													canvas.addText(
															roundedBoxEndMarker,
															markerFont, color,
															lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30742))) {
													// Flag 4 is set only while this one layout call
													// runs. The finally block clears it even if the call
													// throws.
													addStyleFlags(4);
													try {
														canvas.addText(
																roundedBoxEndMarker,
																markerFont, color,
																lineBudget);
													} finally {
														removeStyleFlags(4);
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(30765))) {
													backdrop = null;
												} else if (lowerCommand.startsWith(StringLookup
														.get(30781))) {
													backdrop = Backdrop
															.parse(command.substring(StringLookup
																	.get(30781)
																	.length()));
												} else if (lowerCommand.startsWith(StringLookup
														.get(30794))) {
													final PropertyImage background = context
															.loadImage(command
																	.substring(StringLookup
																			.get(30794)
																			.length()));
													colorFor(
															background,
															0);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30804))) {
													colorFor(
															(PropertyImage) null,
															0);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30817))) {
													canvas.addText(
															command.substring(StringLookup
																	.get(30817)
																	.length()),
																	markerFont,
																	skinBoxStartColor,
																	lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30833))) {
													canvas.addText(
															skinBoxEndMarker,
															markerFont, color,
															lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30847))
														&& !compactMode) {
													canvas.selectTargetLayout(lowerCommand
															.substring(StringLookup
																	.get(30847)
																	.length()));
												} else if (lowerCommand.startsWith(StringLookup
														.get(30859))
														&& !compactMode) {
													canvas.showLayout(lowerCommand
															.substring(StringLookup
																	.get(30859)
																	.length()));
												} else if (lowerCommand.equals(StringLookup
														.get(30869))) {
													canvas.addText(
															backgroundImageEndMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30878))) {
													canvas.addText(
															groupStartMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30886))) {
													canvas.addText(
															groupAnchorMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30895))) {
													canvas.addText(
															groupSpacerMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30906))) {
													canvas.addText(
															lowerCommand,
															null,
															null, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30913))) {
													canvas.addText(
															tableEndMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30924))) {
													canvas.addText(
															nextCellMarker,
															markerFont,
															Color.black, lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(30929))) {
													Color markerColor = Color.black;
													final String rowText = lowerCommand.substring(4);
													if (!rowText.isEmpty()) {
														final short rowId = allocateId();
														final Hashtable properties = AppContext
																.parseTableWith(
																		StringLookup
																		.get(11077)
																		+ rowText
																		+ StringLookup
																		.get(11077),
																		'|',
																		'=');
														canvas.entries
														.put(new Integer(
																rowId),
																new RowSpec(
																		properties));
														markerColor = intToColor(rowId);
													}

													canvas.addText(
															rowEndMarker,
															markerFont,
															markerColor, lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(30934))) {
													// Bit 1 of styleFlags is toggled, set or cleared by these
													// three commands. The chart command above reads this
													// bit.
													styleFlags ^= 1;
												} else if (lowerCommand.equals(StringLookup
														.get(30947))) {
													styleFlags |= 1;
												} else if (lowerCommand.equals(StringLookup
														.get(30961))) {
													removeStyleFlags(1);
												} else if (lowerCommand.equals(StringLookup
														.get(30975))
														|| lowerCommand.equals(StringLookup
																.get(30983))) {
													// These two commands switch the canvas's own
													// autoRepaint, while the next two switch this
													// panel's field.
													canvas.autoRepaint = false;
												} else if (lowerCommand.equals(StringLookup
														.get(30995))
														|| lowerCommand.equals(StringLookup
																.get(31003))) {
													canvas.autoRepaint = true;
												} else if (lowerCommand.equals(StringLookup
														.get(31015))
														|| lowerCommand.equals(StringLookup
																.get(31025))) {
													autoRepaint = false;
												} else if (lowerCommand.equals(StringLookup
														.get(31038))
														|| lowerCommand.equals(StringLookup
																.get(31048))) {
													autoRepaint = true;
												} else if (lowerCommand.equals(StringLookup
														.get(31061))) {
													debugOutlines = false;
												} else if (lowerCommand.equals(StringLookup
														.get(31070))) {
													debugOutlines = true;
												} else if (lowerCommand.equals(StringLookup
														.get(31079))) {
													debugCellOutlines = false;
												} else if (lowerCommand.equals(StringLookup
														.get(31092))) {
													debugCellOutlines = true;
												} else if (lowerCommand.startsWith(StringLookup
														.get(31105))) {
													try {
														setAlphaPercent(Integer.parseInt(lowerCommand
																.substring(StringLookup
																		.get(31105)
																		.length())));
													} catch (final Exception e) {
														// ignore a malformed value
													}
												} else if (lowerCommand.startsWith(StringLookup
														.get(31122))) {
													context.dispatch(
															command
															.substring(StringLookup
																	.get(31122)
																	.length()),
																	this, "", "");
												} else if (lowerCommand.startsWith(StringLookup
														.get(31136))) {
													canvas.addText(
															emptyCellMarker,
															null, null, lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(31148))) {
													lineBudgetFlags |= 2;
													int count = 1;
													final int comma = lowerCommand
															.indexOf(StringLookup
																	.get(11077));
													// The count is read between the separator and the
													// last character, and it is never less than 1. A
													// value that does not parse keeps the count at 1.
													if (comma > 0) {
														try {
															count = Math
																	.max(count,
																			Integer.parseInt(lowerCommand
																					.substring(
																							comma + 1,
																							lowerCommand.length() - 1)));
														} catch (final Exception e) {
															// keep the default count
														}
													}
													final Font font = namedFontFromFlags(
															fontName, bold, italic,
															fontSize);

													canvas.addText(
															lineBudgetMarker,
															font,
															intToColor(count),
															lineBudget);
												} else if (lowerCommand.equals(StringLookup
														.get(31161))) {
													canvas.addText(
															baseColorMarker,
															null, color, lineBudget);
												} else if (lowerCommand.equals(baseColorResetCommand)) {
													canvas.addText(
															baseColorResetMarker,
															null, null, lineBudget);
												} else if (lowerCommand.startsWith(StringLookup
														.get(31178))) {

													final String tagText = command
															.substring(StringLookup
																	.get(31178)
																	.length());

													final String attributeKey = tagText
															.substring(0,
																	tagText.indexOf('}'));

													final int tagEnd = pos
															+ command
															.length()
															+ 2;

													final int missingPrefix = !markup
															.substring(
																	pos + 1,
																	tagEnd + 1)
																	.endsWith(StringLookup
																			.get(8271))
																			? 1
																					: 0;

													int closeIndex = markup.indexOf(
															command, tagEnd + 1);

													String attributeValue = markup
															.substring(
																	tagEnd
																	+ (missingPrefix != 0 ? 0
																			: 1),
																			closeIndex - 1)
																			.toString();

													if (missingPrefix != 0) {
														attributeValue = StringLookup
																.get(8271)
																+ attributeValue;
													}

													// A degree sign just before the closing tag belongs
													// to the markup, so it is removed from the value.
													if (markup
															.charAt(closeIndex - 2) == '\u00b0') {
														attributeValue = attributeValue
																.substring(
																		0,
																		attributeValue.length() - 1);
													}

													setAttribute(attributeKey,
															attributeValue);

													// continue after the closing tag
													end = closeIndex
															+ command
															.length()
															+ 1;
													// end now points past the closing tag, so the j =
													// end step below skips the whole tagged value.
													codesValid = false;
												} else if (!lowerCommand
														.startsWith(StringLookup
																.get(30423))) {
													if (lowerCommand.equals(StringLookup
															.get(31191)) && !compactMode) {
														currentCellFlag = 0;
													} else if (!lowerCommand
															.startsWith(StringLookup
																	.get(31201))) {
														String prefix = "";

														if (command
																.length() >= 2
																&& command
																.charAt(0) == '_') {
															prefix = command
																	.substring(
																			0,
																			2);
															command = command
																	.substring(2);
														}

														final String[] actions = splitOnce(
																command, '|', true);

														// Without a '|', the whole command is the action and
														// the item text takes the default.
														if (actions[1] == null) {
															actions[1] = actions[0];
															actions[0] = StringLookup
																	.get(31203);
														}

														final String itemText = actions[0];
														String value = "";

														String[] parts = {
																null,
																actions[1] };

														// each part gets its unescaped quotes replaced by the item text
														while (parts[1] != null) {
															if (parts[0] != null) {
																value += StringLookup
																		.get(11077);
															}
															parts = splitOnce(
																	parts[1],
																	'|',
																	true);
															String part = parts[0];

															int quote = -1;
															do {
																quote = part
																		.indexOf(
																				'"',
																				quote + 1);
																if (quote >= 0
																		&& !isEscaped(
																				part,
																				quote)) {
																	part = part
																			.substring(
																					0,
																					quote)
																					+ itemText
																					+ part
																							.substring(quote + 1);
																	// This moves the search past the inserted text so it
																	// is not scanned again. For example, with item "ab"
																	// put in at index 3, quote becomes 4 and the next
																	// search starts at 5.
																	quote += itemText
																			.length()
																			- 1;
																}
															} while (quote >= 0);

															value += part;
														}

														// All words of one link share this usage id, so they
														// act as a single link.
														final short linkSequence = canvas
																.nextSequence();

														final char delimiters[] = new char[] {
																' ', '-' };

														final Vector words = new Vector();

														words.add(actions[0]);

														// Words are split first on spaces, then on hyphens.
														// Each delimiter stays at the end of the piece
														// before it. For example, "a b-c" becomes "a ", "b-"
														// and "c". A piece that is inserted is visited again
														// by the same pass.
														for (int d = 0; d < delimiters.length; ++d) {
															for (int w = 0; w < words
																	.size(); ++w) {
																final String pieces[] = splitOnce(
																		(String) words
																		.get(w),
																		delimiters[d],
																		true);
																if (pieces[1] != null) {
																	words
																	.setElementAt(
																			pieces[0]
																					+ delimiters[d],
																					w);
																	words
																	.insertElementAt(
																			pieces[1],
																			w + 1);
																} else {
																	words
																	.setElementAt(
																			pieces[0],
																			w);
																}
															}
														}

														for (int l = 0; l < words
																.size(); ++l) {
															final String word = encodeText((String) words
																	.elementAt(l));
															final Font font = namedFontFromFlags(
																	fontName, bold, italic,
																	fontSize);

															canvas.addText(
																	"\u657a"
																	+ prefix
																	+ filterText(
																			word,
																			true,
																			font)
																			+ '\u657a'
																			+ value,
																			font, color,
																			linkSequence, lineBudget);
														}
													}
												}
											}
											// pos is moved to the closing '<', and the loop's
											// increment then steps past it.
											pos = emark;
											break;
										}
										codesValid = false;
										break;
									}
									// A doubled R, G or B picks the matching configured color
									// field. A single letter falls through and is looked up by its
									// code, like the other letters.
									case 'B':
									case 'G':
									case 'R':
										if (pos + 1 < end
												&& markup.charAt(pos + 1) == code) {
											++pos;
											color = colorByCode(code == 'R' ? redColorCode
													: code == 'G' ? greenColorCode
															: code == 'B' ? blueColorCode
																	: String.valueOf(code));
											break;
										}
									case 'A':
									case 'C':
									case 'D':
									case 'E':
									case 'K':
									case 'L':
									case 'M':
									case 'N':
									case 'O':
									case 'P':
									case 'W':
									case 'Y':
										color = colorByCode(String
												.valueOf(code));
										break;
									case '[': {
										final int colmark = markup
												.indexOf(']', pos + 1);
										// A bracketed color must close before the end of the block
										// and must parse. Otherwise the style codes stop.
										if (colmark >= 0 && colmark < end) {
											Color bracketColor = parseColor(markup
													.substring(pos + 1, colmark));
											if (bracketColor != null) {
												pos = colmark;
												color = bracketColor;
												break;
											}
										}
										codesValid = false;
										break;
									}
									// Lowercase b and i only switch bold or italic off. p also
									// clears flag bit 1.
									case 'b':
										bold = 0;
										break;
									case 'i':
										italic = 0;
										break;
									case 'm':
										break;
									case 'p':
										bold = 0;
										italic = 0;
										removeStyleFlags(1);
										break;
									case 'r':
										color = textColor;
										fontSize = defaultSize;
										break;
									default:
										codesValid = false;
										break;
									}
								}
								// The loop's ++j then steps past the closing marker. When the
								// closing marker is a section mark, it is skipped too, which is
								// why the reset below is done here instead.
								j = end;

								if (isLastStyle) {
									fontName = StringLookup.get(1431);
									bold = 0;
									italic = 0;
									fontSize = defaultSize;
									color = textColor;
									styleFlags = 0;
									if (spanOpen != 0) {
										canvas.addText(StringLookup.get(30417),
												null, textColor, lineBudget);
										spanOpen = 0;
									}
								}
								break;
							}
							default:
								break;
							}
							break;
						// Pending text is flushed before the page break so that it stays on the
						// current page.
						case '#':
							if (pendingText.length() > 0) {
								Font font = namedFontFromFlags(fontName, bold, italic, fontSize);
								canvas.addText(filterText(
										pendingText.toString(), true, font), font,
										color, (short) 0, lineBudget);
							}
							pendingText = new StringBuffer(20);
							canvas.addBlankLine();
							break;
						// A backslash adds the next character literally. A trailing backslash adds
						// nothing.
						case '\\':
							++j;
							if (j < len) {
								pendingText.append(markup.charAt(j));
							}
							break;
						default:
							// A single pending space is laid out on its own before a new word
							// starts.
							if (pendingText.length() == 1 && pendingText.charAt(0) == ' ') {
								canvas.addText(StringLookup.get(3141),
										namedFontFromFlags(fontName, bold, italic, fontSize),
										color, lineBudget);
								pendingText = new StringBuffer(20);
							}
							pendingText.append(c);
							break;
						}
					}
					if (pendingText.length() > 0) {
						Font font = namedFontFromFlags(fontName, bold, italic, fontSize);
						canvas.addText(filterText(pendingText.toString(),
								true, font), font, color, (short) 0, lineBudget);
					}
					// A numbered span that is still open at the end of the text is closed here.
					if (spanOpen != 0) {
						canvas.addText(StringLookup.get(30417), null, textColor, lineBudget);
					}

					if (paintNow) {
						reset();
					}
				} catch (final Exception e) {
					AppContext.logError(StringLookup.get(31218) + e);
					e.printStackTrace();
				}
			}
			canvas.setAllExpanded(visible);
			deferring = false;
			canvas.repaint();
		}
	}

    public void setMessage(String text)
    {
        try
        {
            this.setRenderHelper(text == null ? null : Backdrop.parse(text));
            this.canvas.repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private final ParsedValues parseNamedValues(String input, boolean encodeValues, int start)
    {
        String[] segments = AppContext.split(input, '|', true);
        Hashtable result = new Hashtable();

        for (int i = start; i < segments.length - 1; i += 2)
        {
            if (encodeValues)
            {
                result.put(segments[i], encodeText(segments[i + 1]));
            }
            else
            {
                result.put(segments[i], segments[i + 1]);
            }
        }
        return new ParsedValues(segments, result);
    }

    private final String filterText(String text, boolean stopAtFirstInvalid, Font f)
    {
        if (stopAtFirstInvalid && f != null)
        {
            int firstInvalid = f.canDisplayUpTo(text);

            if (firstInvalid > -1)
            {
                text = text.substring(0, firstInvalid);
            }
        }
        if (this.forbiddenChars != null && this.forbiddenChars.length() != 0)
        {
            int changed = 0;
            StringBuffer buffer = new StringBuffer(text.length());

            for (int i = 0; i < text.length(); ++i)
            {
                char c = text.charAt(i);

                if (this.forbiddenChars.indexOf(c) < 0)
                {
                    buffer.append(c);
                }
                else
                {
                    changed = 1;
                }
            }
            return changed != 0 ? buffer.toString() : text;
        }
        else
        {
            return text;
        }
    }

    private final boolean resolveFlag(boolean defaultValue)
    {
        return this.forcedState != null ? this.forcedState : defaultValue;
    }

    private final short allocateId()
    {
        short id;

        do
        {
            id = this.nextItemId++;
        }
        while (this.canvas.hasEntry(id));

        return id;
    }

    private final short registerId(String s)
    {
        short id = this.allocateId();
        this.canvas.idsByName.put(s, new Integer(id));
        return id;
    }

    public void reset()
    {
        this.canvas.addText("", markerFont, this.textColor, new int[]
        { 1 });
        this.canvas.addBlankLine();
        this.setCursorIndex(-1);
        this.canvas.addBlankLine();
    }

    /**
     * Updates the container.
     */
    @Override
    public void update(Graphics graphics)
    {
        super.paint(graphics);
    }

    public void setPreferredDimensions(int width, int height)
    {
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    public Dimension getPreferredDimensions()
    {
        return new Dimension(this.preferredWidth, this.preferredHeight);
    }

    @Override
    public Dimension minimumSize()
    {
        return this.preferredSize();
    }

    @Override
    public Dimension preferredSize()
    {
        this.repaint();
        return this.preferredWidth >= 0 && this.preferredHeight >= 0 ? new Dimension(this.preferredWidth, this.preferredHeight) : super.preferredSize();
    }

    public void setInteractive(boolean interactive)
    {
        this.editable = !interactive;
        this.applyCurrentStyle();
    }

    private final void applyCurrentStyle()
    {
        this.scrollTo(this.canvas.getScrollOffset());
    }

    public void setActive(boolean active)
    {
        if (this.editable)
        {
            this.active = false;
        }
        else
        {
            boolean oldActive = this.active;
            this.active = active;
            if (active && !oldActive)
            {
                this.canvas.repaint();
            }
        }
    }

    /**
     * Called when mouse enters the component.
     */
    public void mouseEntered(MouseEvent event)
    {
        if (this.clickEnabled && this.clickCommand != null)
        {
            this.canvas.eventTarget.setCursor(this.handCursor);
        }
        this.trackMouse(event);
        this.setHovered(true);
        AppContext.sharedState.listTracker.onShown(this.canvas);
        if (this.tooltipHint != null)
        {
            this.context.tooltips.show(null, this.tooltipHint, this, null, null, null);
        }
    }

    public void setHovered(boolean hovered)
    {
        this.hovered = hovered;
        if (this.hoverBackground != null)
        {
            this.mustRender = true;
            this.canvas.repaint();
        }
    }

    private final boolean dispatchAction(String action, boolean firstFlag, boolean secondFlag, boolean thirdFlag)
    {
        if (this.getDelegate() != null && this.getDelegate().handle(this.context, this.ownerFrame, this.frame, this, action, false, firstFlag, secondFlag, thirdFlag))
        {
            return false;
        }
        else if (AppContext.dispatchMouseAction(this.context, this.ownerFrame, this.frame, this, action, false, firstFlag, secondFlag, thirdFlag, this.getWindowTitle()))
        {
            return false;
        }
        else
        {
            this.context.record(this.getTargetName(), action);
            return true;
        }
    }

    private final String getTargetName()
    {
        return this.ownerFrame == null ? null : this.ownerFrame.getName();
    }

    public static boolean drawImageLayout(Graphics graphics, PropertyImage image, int mode, int pWidth, int pHeight, Rectangle bounds, boolean drawn, ImageObserver observer)
    {
        if (image != null && image.isLoaded())
        {
            int scale = mode >> 4;
            int zoom = scale > 0 ? scale : 1;
            int ix = image.getWidth(observer);
            int iy = image.getHeight(observer);
            int i = 0;
            int j;

            if (ix > 0 && iy > 0)
            {
                switch (mode & 15)
                {
                case 1:
                    for (i = 0; i < pHeight; i += iy * zoom)
                    {
                        for (j = 0; j < pWidth; j += ix * zoom)
                        {
                            drawn = graphics.drawImage(image.getDisplayImage(), j, i, ix * zoom, iy * zoom, observer);
                        }
                    }
                    break;

                case 2:
                    // every other row is shifted by half a tile
                    for (int row = 0; row < pHeight; row += iy * zoom)
                    {
                        for (j = i != 0 ? -ix * zoom / 2 : 0; j < pWidth; j += ix * zoom)
                        {
                            drawn = graphics.drawImage(image.getDisplayImage(), j, row, ix * zoom, iy * zoom, observer);
                        }
                        i = i == 0 ? 1 : 0;
                    }
                    break;

                case 3:
                    // every other column is shifted by half a tile
                    for (int column = 0; column < pWidth; column += ix * zoom)
                    {
                        for (j = i != 0 ? -iy * zoom / 2 : 0; j < pHeight; j += iy * zoom)
                        {
                            drawn = graphics.drawImage(image.getDisplayImage(), column, j, ix * zoom, iy * zoom, observer);
                        }
                        i = i == 0 ? 1 : 0;
                    }
                    break;

                case 4:
                    i = (pWidth - ix * zoom) / 2;
                    j = (pHeight - iy * zoom) / 2;
                    drawn = graphics.drawImage(image.getDisplayImage(), i, j, ix * zoom, iy * zoom, observer);
                    break;

                case 5:
                    i = pWidth - ix * zoom;
                    j = 0;
                    drawn = graphics.drawImage(image.getDisplayImage(), i, j, ix * zoom, iy * zoom, observer);
                    break;

                case 6:
                    j = (iy * pWidth + (ix >> 1)) / ix;
                    int coverWidth = pWidth;

                    if (j < pHeight)
                    {
                        coverWidth = (ix * pHeight + (iy >> 1)) / iy;
                        j = pHeight;
                    }

                    if (zoom == 2)
                    {
                        drawn = graphics.drawImage(image.getDisplayImage(), pWidth - coverWidth, 0, coverWidth, j, observer);

                        if (bounds != null)
                        {
                            bounds.x = bounds.x * coverWidth / ix;
                            bounds.y = bounds.y * coverWidth / ix;
                            bounds.width = bounds.width * coverWidth / ix;
                            bounds.height = bounds.height * coverWidth / ix;
                            bounds.x += pWidth - coverWidth;
                        }
                    }
                    else
                    {
                        drawn = graphics.drawImage(image.getDisplayImage(), (pWidth - coverWidth) / 2, (pHeight - j) / 2, coverWidth, j, observer);
                    }
                    break;

                case 7:
                    j = (iy * pWidth + (ix >> 1)) / ix;
                    int fitWidth = pWidth;

                    if (j > pHeight)
                    {
                        fitWidth = (ix * pHeight + (iy >> 1)) / iy;
                        j = pHeight;
                    }

                    drawn = graphics.drawImage(image.getDisplayImage(), (pWidth - fitWidth) / 2, (pHeight - j) / 2, fitWidth, j, observer);
                    break;

                case 8:
                    j = (iy * pWidth + (ix >> 1)) / ix;
                    i = 0;

                    if (zoom != 2)
                    {
                        if (zoom == 3)
                        {
                            i = pHeight - j;
                        }
                        else
                        {
                            i = (pHeight - j) / 2;
                        }
                    }
                    drawn = graphics.drawImage(image.getDisplayImage(), 0, i, pWidth, j, observer);
                    break;

                case 11:
                    i = (pWidth - ix * zoom) / 2;
                    j = pHeight - iy * zoom;
                    drawn = graphics.drawImage(image.getDisplayImage(), i, j, ix * zoom, iy * zoom, observer);
                    break;

                default:
                    drawn = graphics.drawImage(image.getDisplayImage(), 0, 0, pWidth, pHeight, observer);
                }
            }
        }
        return drawn;
    }

    /**
     * Draws a multi-gradient from a given rectangular area with the given colour series.
     */
    public static void drawGradientStrips(Graphics graphics, int x, int y, int width, int height, Color[] colors)
    {
        double steps = (double) (colors.length - 1);

        for (int i = 0; i < colors.length - 1; ++i)
        {
            int top = (int) Math.round((double) (i * height) / steps);
            drawGradientBox(graphics, x, y + top, width, (int) Math.round((double) ((i + 1) * height) / steps) - top, colors[i], colors[i + 1]);
        }
    }

    /**
     * Draws a shadowed box.
     */
    public static void drawShadowedBox(CodeViewPanel componentToDrawOn, Graphics g, int x, int y, PropertyImage image, int padding, int shadowWidth, int shadowSteps, Color borderColor, Color fillColor, Dimension boxSize)
    {
        if ((shadowWidth & 1) == 1)
        {
            --shadowWidth;
        }

        int boxWidth = boxSize.width;
        int boxHeight = boxSize.height;

        if (boxWidth > 0 && boxHeight > 0)
        {
            int i;

            for (i = 0; i < shadowSteps; ++i)
            {
                byte alphaStep = shadowAlphas[(i << 3) / shadowSteps];
                int left = x - padding;
                int top = y - padding;
                int outerWidth = boxWidth + 2 * padding + shadowWidth;
                int outerHeight = boxHeight + 2 * padding;
                int alpha = 255 - alphaStep * 255 / 100;
                g.setColor(new Color(0, 0, 0, alpha));
                g.drawRect(left + shadowSteps + shadowSteps - i - 1, top + shadowSteps + shadowSteps - i - 1, outerWidth + 2 * (i - shadowSteps) + 1, outerHeight + 2 * (i - shadowSteps) + 1);
            }

            g.setColor(borderColor);

            for (i = padding - 1; i >= 0; --i)
            {
                g.drawRect(x - i - 1, y - i - 1, boxWidth + i + i + 1, boxHeight + i + i + 1);
                g.setColor(Color.white);
            }

            if (shadowWidth > 0)
            {
                int stripX = x + boxWidth + padding - 1;
                int stripY = y - padding;
                int stripWidth = shadowWidth;
                int stripHeight = boxHeight + 2 * padding - 1;
                g.setColor(Color.white);
                g.fillRect(stripX, stripY, stripWidth, stripHeight);
                g.setColor(borderColor);
                g.drawRect(stripX, stripY, stripWidth, stripHeight);

                for (int line = 2; line < shadowWidth; line += 2)
                {
                    g.drawLine(stripX + line, stripY, stripX + line, stripY + stripHeight);
                }
            }
        }
    }

    /**
     * Draws a top to bottom gradient of the given colours.
     */
    public static void drawGradientBox(Graphics g, int x, int y, int w, int h, Color color1, Color color2)
    {
        g.translate(x, y);
        try
        {
            drawVerticalGradient(g, w, h, color1, color2);
        }
        finally
        {
            g.translate(-x, -y);
        }
    }

    /**
     * Draws a vertical gradient on a rectangle.
     */
    public static void drawVerticalGradient(Graphics g, int width, int height, Color color1, Color color2)
    {
        drawGradientRect(g, 0, height, 0, 0, width, width, color1, color2);
    }

    public static void drawGradientRect(Graphics graphics, int startY, int endY, int startLeft, int endLeft, int startRight, int endRight, Color color1, Color color2)
    {
        try
        {
            if (color1 == null)
            {
                color1 = Color.white;
            }
            if (color2 == null)
            {
                color2 = Color.black;
            }

            int startRed = color1.getRed();
            int endRed = color2.getRed();
            int startGreen = color1.getGreen();
            int endGreen = color2.getGreen();
            int startBlue = color1.getBlue();
            int endBlue = color2.getBlue();
            StringBuffer sb = new StringBuffer(12);

            int rows = endY - startY;

            for (int i = 0; i < rows; ++i)
            {
                sb.append((endRed * i + startRed * (rows - i)) / rows);
                sb.append(',');
                sb.append((endGreen * i + startGreen * (rows - i)) / rows);
                sb.append(',');
                sb.append((endBlue * i + startBlue * (rows - i)) / rows);
                graphics.setColor(parseColor(sb.toString()));
                int left = (endLeft * i + startLeft * (rows - i)) / rows;
                graphics.fillRect(left, i + startY, (endRight * i + startRight * (rows - i)) / rows - left, 1);
                sb = new StringBuffer(12);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Draws a rounded corner box with an automatic arc.
     */
    public static void drawRoundedBoxAutoArc(Graphics g, Color fillColor, Color lineColor, int x, int y, int width, int height)
    {
        drawRoundedBox(g, fillColor, lineColor, x, y, width, height, Math.min(Math.min(width * 3 / 5, height * 3 / 5), 25));
    }

    /**
     * Draws a rounded corner box with the given corner arc.
     */
    public static void drawRoundedBox(Graphics g, Color fillColor, Color lineColor, int x, int y, int width, int height, int arc)
    {
        if (AppContext.directDraw)
        {
            fillRoundedBox(g, fillColor, lineColor, x, y, width, height, arc);
        }
        else
        {
            try
            {
                drawRoundedBoxSafe(g, fillColor, lineColor, x, y, width, height, arc);
            }
            catch (Exception ex)
            {
                ;
            }
        }
    }

    private static void drawRoundedBoxSafe(Graphics g, Color fillColor, Color lineColor, int x, int y, int width, int height, int arc)
    {
        boolean antialiased = AppContext.isAntialiased(g);

        if (!antialiased)
        {
            AppContext.setAntialiased(g, true);
        }
        fillRoundedBox(g, fillColor, lineColor, x, y, width, height, arc);
        AppContext.setAntialiased(g, antialiased);
    }

    /**
     * Draws a rounded corner rectangle.
     */
    public static void fillRoundedBox(Graphics graphics, Color fillColor, Color lineColor, int x, int y, int width, int height, int arc)
    {
        if (fillColor != null)
        {
            graphics.setColor(fillColor);
            graphics.fillRoundRect(x, y, width, height, arc, arc);
        }
        if (lineColor != null && fillColor != lineColor)
        {
            graphics.setColor(lineColor);
            graphics.drawRoundRect(x, y, width, height, arc, arc);
        }
    }

    /**
     * Returns image size in a dimensions object.
     */
    public Dimension measureImage(PropertyImage image, ImageObserver observer, int mode)
    {
        Dimension size = new Dimension();
        int imageWidth = image.scale(observer, mode);
        size.width = image.getWidthFor(observer, mode);
        size.height = image.getScaledHeight(observer);

        this.applyScaleLimits(image, size);

        int cellWidth = image.getIntOr(StringLookup.get(30407), Integer.MIN_VALUE);

        if (cellWidth != Integer.MIN_VALUE)
        {
            int atX = (cellWidth - imageWidth) / 2;

            if (image.getInt(StringLookup.get(3238)) != atX)
            {
                image.setInt(StringLookup.get(3238), atX);
            }
            size.width = atX > 0 ? cellWidth : cellWidth + atX;
        }
        return size;
    }

    private final Dimension measureImageSize(PropertyImage image, ImageObserver observer, int mode)
    {
        Dimension size = new Dimension();

        size.width = image.scale(observer, mode);
        size.height = image.scaledHeight(observer);
        int maxSize = image.getIntOr(StringLookup.get(2481), -1);

        if (maxSize >= 0)
        {
            size.width = maxSize;
            size.height = maxSize;
        }

        this.applyScaleLimits(image, size);
        return size;
    }

    private final void applyScaleLimits(PropertyImage image, Dimension size)
    {
        float scale = 1.0F;
        int maxWidth = image.getIntOr(StringLookup.get(30399), -1);

        if (maxWidth >= 0 && size.width >= 0)
        {
            scale = Math.min(scale, (float) maxWidth / (float) size.width);
        }
        int maxHeight = image.getIntOr(StringLookup.get(30403), -1);

        if (maxHeight >= 0 && size.height >= 0)
        {
            scale = Math.min(scale, (float) maxHeight / (float) size.height);
        }
        if ((maxWidth & maxHeight) != -1)
        {
            size.width = Math.round(scale * (float) size.width);
            size.height = Math.round(scale * (float) size.height);
        }
    }

    /**
     * Returns a colour value from the given integer.
     */
    public static Color intToColor(int value)
    {
        return new Color(value & 255, value >>> 8 & 255, value >>> 16 & 255);
    }

    /**
     * Returns a colour number.
     */
    public static int colorToInt(Color color)
    {
        return color.getRed() | color.getGreen() << 8 | color.getBlue() << 16;
    }

    public static boolean isDarkColor(Color color)
    {
        return ColorUtil.brightness(color) / 3 <= 164;
    }

    public void startFlash(Color color, boolean reverse)
    {
        this.flashTime = System.currentTimeMillis();
        this.flashColor = color;
        this.flashing = true;
        this.flashReversed = reverse;
        this.mustRender = true;
        if (this.canvas != null)
        {
            this.canvas.repaint();
        }
    }

    public boolean paintFlash(Graphics graphics, int width, int height)
    {
        long elapsed = System.currentTimeMillis() - this.flashTime;
        boolean painted = false;

        if (elapsed <= 750L)
        {
            if (this.flashReversed)
            {
                elapsed = 750L - elapsed;
            }
            painted = fillFade(graphics, 0, 0, width, height, this.flashColor, (float) elapsed / 750.0F);
        }
        if (!painted)
        {
            this.flashing = false;
        }
        return painted;
    }

    /**
     * Fills an area gradually by the given alpha.
     */
    public static boolean fillFade(Graphics graphics, int x, int y, int width, int height, Color color, float percent)
    {
        try
        {
            if (percent < 0.0F)
            {
                percent = 0.0F;
            }
            else if (percent > 1.0F)
            {
                percent = 1.0F;
            }
            graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 - (int) (255.0F * (percent * percent))));
            graphics.fillRect(x, y, width, height);
            return true;
        }
        catch (Error error)
        {
            return false;
        }
    }

    /**
     * Sets the default cursor index.
     */
    public void setCursorIndex(int index)
    {
        this.currentLineId = index;
    }

    /**
     * Sets additional menu items for the panel.
     */
    public void setMenuItems(Hashtable menuItems)
    {
        this.highlightedLineIds = menuItems;
        this.repaint();
    }

    /**
     * Stops animation from the panel.
     */
    public void pauseAnimation()
    {
        this.repaintNeeded = false;
    }

    /**
     * Resumes animation and repaints the panel.
     */
    public void resumeAnimation()
    {
        this.repaintNeeded = true;
        this.repaint();
    }

    /**
     * Sets the border tint.
     */
    public void setBorderTint(Color tint)
    {
        this.borderTint = tint;
    }

    /**
     * Defines the styles of the objects of this panel.
     */
    public void setStyles(Vector v)
    {
        Hashtable styles = new Hashtable(v.size());
        Enumeration elements = v.elements();

        while (elements.hasMoreElements())
        {
            ConfigNode elem = (ConfigNode) elements.nextElement();
            Color[] colors = ChoiceModel.colorsFor(elem);

            String nameKey = elem.getString(StringLookup.get(2952));
            Object[] entry = this.styleBars == null ? null : (Object[]) this.styleBars.get(nameKey);
            Object memory = entry == null ? new Integer(0) : entry[2];

            styles.put(nameKey, new Object[]
            {
                colors, new Integer(elem.getInt(StringLookup.get(30382))), memory
            });
        }
        this.styleBars = styles;
        this.repaint();
    }

    /**
     * Returns an ease-in value.
     */
    public static int easeTowards(int target, int current)
    {
        current += (target - current) / 10;
        return current + (current > target ? -1 : current < target ? 1 : 0);
    }

    /**
     * Clears the styles for this component.
     */
    public void clearStyles()
    {
        this.styleBars = null;
    }

    /**
     * Sets the alpha percent.
     */
    public void setAlphaPercent(int alpha)
    {
        if (alpha != this.alphaPercent)
        {
            this.alphaPercent = alpha;
            this.updateTranslucentColor();
            if (this.canvas != null)
            {
                this.canvas.repaint();
            }
        }
    }

    /**
     * Updates the translucent colour.
     */
    private final void updateTranslucentColor()
    {
        try
        {
            if (this.alphaPercent <= 0)
            {
                this.overrideColor = null;
            }
            else
            {
                int red = this.textColor.getRed();
                int green = this.textColor.getGreen();
                int blue = this.textColor.getBlue();
                this.overrideColor = new Color(red, green, blue, this.alphaPercent * 255 / 100);
            }
        }
        catch (Throwable error)
        {
            this.overrideColor = null;
        }
    }

    /**
     * Returns a base36-formatted value.
     */
    public static String toBase36(long n)
    {
        return Long.toString(n, 36);
    }

    public void setFontColor(Color color)
    {
        this.textColor = color;
        this.updateTranslucentColor();
    }

    public Color getFontColor()
    {
        return this.textColor;
    }

    /**
     * Returns an inverted colour.
     */
    public static Color invertColor(Color color)
    {
        return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
    }

    public void showMessageBox(String message)
    {
        if (this.context != null)
        {
            String markup = StringLookup.get(30300);
            String footer = StringLookup.get(30314);
            int pageWidth = this.getSize().width;

            markup = markup + StringLookup.get(30327) + this.context.text(118) + StringLookup.get(30338) + message + StringLookup.get(30361) + Math.max(150, Math.min(300, pageWidth - 40)) + StringLookup.get(30369);
            markup = markup + footer;

            this.renderMarkup(markup, false, false);
        }
    }

    public void showStatus(String text)
    {
        this.canvas.headerBlock.runCommand(true, -3, "\u657a" + text, false, false, false);
    }

    /**
     * Returns the text read from the resources; the key is not used.
     */
    public static String getLocalizedText(String key)
    {
        return Resources.read();
    }

    public boolean isHighlighted()
    {
        return this.layoutPending;
    }

    public void setHighlighted(boolean flag)
    {
        this.layoutPending = flag;
    }

    public DockTarget getPendingAction()
    {
        return pendingAction;
    }

    public void setPendingAction(DockTarget dockTarget)
    {
        this.pendingAction = dockTarget;
    }

    /**
     * Returns a custom attribute for the container.
     */
    public String getAttribute(String name)
    {
        return (String) this.attributes.get(name);
    }

    /**
     * Sets a custom attribute for the container.
     */
    public void setAttribute(String key, String value)
    {
        this.attributes.put(key, value);
    }

    /**
     * Returns the value under hover.
     */
    public String getHoverUrl()
    {
        return this.tooltipHint;
    }

    /**
     * Sets the value under hover.
     */
    public void setHoverUrl(String value)
    {
        this.tooltipHint = value;
    }

    /**
     * Returns the index of the character under the given co-ordinates.
     */
    public int lookupValue(int x, int y, boolean isEndOfValue)
    {
        return this.canvas.headerBlock.getCharIndex(x, y, isEndOfValue);
    }

    public Listener getPageStyle()
    {
        return this.listener;
    }

    /**
     * Notifies the panel that a property of its object either changes or gets added or removed.
     * 
     * @param event the associated event.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        String property = event.getPropertyName();
        if (StringLookup.get(27191).equals(property))
        {
            Enumeration enumeration = this.canvas.layoutsByName.keys();

            while (enumeration.hasMoreElements())
            {
                Object lineLayout = this.canvas.layoutsByName.get(enumeration.nextElement());

                if (lineLayout != null)
                {
                    Object value = ((Board.LineLayout) lineLayout).byIndex.remove(event.getNewValue());
                    if (value != null && !((Board.LineLayout) lineLayout).byIndex.containsValue(value))
                    {
                        ((Board.LineLayout) lineLayout).toggledIds.remove(value);
                    }
                }

            }
            this.canvas.repaint();
        }
        else if (property.startsWith(StringLookup.get(18370)))
        {
            ;
        }
    }

    public void setLayer(int layerIndex)
    {
        this.layerIndex = layerIndex;
    }

    /**
     * Returns the frame for this panel instance.
     */
    public Frame getFrame()
    {
        return this.frame;
    }

    /**
     * Returns the content source for this panel instance.
     */
    public OwnerFrame getDocument()
    {
        return this.ownerFrame;
    }

    public void setAutoRepaint(boolean autoRepaint)
    {
        this.autoRepaint = autoRepaint;
    }

    public void setAccentFlag(boolean flag)
    {
        this.canvas.autoRepaint = flag;
    }

    public int getCanvasState()
    {
        return this.canvas.getCurrentHeight();
    }

    public void setLocked(boolean locked)
    {
        this.bufferOnly = locked;
    }
	private class LinkListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			GridItem link=((GridItem)ae.getSource());
			String target=link.getTarget();
			if(target!=null)
			{
				CodeViewPanel.this.showStatus(target);
			}
		}
	}
	public AppContext getContext()
	{
		return context;
	}
	public void setStyleName(String styleName)
	{
		this.styleName=styleName;
	}
	public String getStyleName()
	{
		return styleName;
	}
	public void setStepSize(int stepSize)
	{
		this.outlineRadius=stepSize;
	}
	public Point getTopLeft()
	{
		return canvas.headerBlock.caretAbove();
	}
	public Point getBottomRight()
	{
		return canvas.headerBlock.caretBelow();
	}
	public void setForcedState(boolean state)
	{
		forcedState=state;
	}
	public ChoiceWidget getFormEntry(int index)
	{
		return canvas.getFormEntry(index);
	}
	public Cell getCell(int index)
	{
		return canvas.getEntryAt(index);
	}
	public void setDelegate(OutlineStyle delegate)
	{
		this.outline=delegate;
	}
	public OutlineStyle getDelegate()
	{
		return outline;
	}
	public void setCompactMode(boolean compact)
	{
		compactMode=compact;
	}
	public boolean isCompactMode()
	{
		return compactMode;
	}
	public void setTitleText(String titleText)
	{
		this.titleText=titleText;
	}
	public String getTitleText()
	{
		return titleText;
	}
	// Draws the string at every offset within the radius except the centre, giving an outline.
	public static void drawOutlinedString(Graphics graphics,String s,int x,int y,int radius)
	{
		for(int dx=-radius;dx<=radius;dx++)
		{
			for(int dy=-radius;dy<=radius;dy++)
			{
				// Skips only the exact centre; the caller draws the fill text there afterwards. A
				// radius of 0 draws nothing.
				if((dx|dy)!=0)
				{
					graphics.drawString(s,x+dx,y+dy);
				}
			}
		}
	}
	public synchronized OverlayLayer getOverlayLayer()
	{
		OverlayLayer layer=null;
		// Reuses the first OverlayLayer child or adds one; null is returned when there is no
		// canvas.
		if(canvas!=null)
		{
			for(Component component:canvas.getComponents())
			{
				if(component instanceof OverlayLayer)
				{
					layer=(OverlayLayer)component;
					break;
				}
			}
			if(layer==null)
			{
				layer=new OverlayLayer(canvas);
				canvas.add(layer);
			}
			return layer;
		}
		return layer;
	}
	private final void addStyleFlags(int flags)
	{
		styleFlags|=flags;
	}
	private final void removeStyleFlags(int flags)
	{
		styleFlags&=~flags;
	}
	public void setPageRotation(int pageNumber)
	{
		this.pageRotation=pageNumber;
	}
	public int getPageRotation()
	{
		return pageRotation;
	}
	/**
	 * The component in which the data area of the code view is drawn.
	 */
	public class Board extends Container
	{
      private  LineLayout headerBlock;
      private  LineLayout bodyBlock;
      private  Hashtable layoutsByName;
      private  int usableWidth = -1, layoutWidth=-1, viewHeight=-1, bufferWidth=-1, bufferHeight=-1, initialLineCapacity=-1, initialCellCapacity=-1;
		/**
		 * The image buffer for this panel.
		 */
      private  Image buffer = null;
		/**
		 * The graphics context for the image buffer for this panel.
		 */
      private  Graphics2D bufferGraphics=null;
      private  Hashtable entries = new Hashtable(), idsByName = new Hashtable();
      private  long[] bitFlags = new long[1024];
      private volatile short sequenceNumber = 0;
      private volatile        Set  hoveredIds  = new HashSet();
      private         boolean autoRefresh = false;
      private         Object monitor = new Object();
      private         Component contentComponent;
	  private Component focusComponent;
	  private Component eventTarget;
      private                 boolean relayoutRequested;
      private volatile int    loadingFrames     = 0;
      private volatile boolean painting = false;

      private volatile boolean repaintAgain = false;

      public volatile boolean ready = false;

      private volatile boolean sequenceReserved = false;

      private         ActionListener clickHandler = new LinkListener();
		public boolean autoRepaint = true;
      long holdUntil = 0L;
      private         RepaintTask repaintTask;
		public void refresh()
		{
			relayoutRequested=true;
			repaint();
		}
		public boolean hasEntry(int id)
		{
			return entries.containsKey(new Integer(id));
		}
		@Override
		public boolean isFocusOwner()
		{
			// Focus is answered for the component that actually shows the board; a FocusDelegate
			// can decline even when it holds focus.
			if(focusComponent!=null && focusComponent!=this)
			{
				boolean focusOwner=focusComponent.isFocusOwner();
				if(focusOwner && focusComponent instanceof FocusDelegate)
				{
					return ((FocusDelegate)focusComponent).ownsFocus(CodeViewPanel.this);
				}
				return focusOwner;
			}
			return super.isFocusOwner();
		}
		public CodeViewPanel getPanel()
		{
			return CodeViewPanel.this;
		}
		private final ActionButton2 getButton(int id)
		{
			Object entry=getEntry(id);
			ActionButton2 textEntry=entry instanceof ActionButton2?(ActionButton2)entry:null;
			if(textEntry==null)
			{
				AppContext.debug(StringLookup.get(30259)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return textEntry;
		}
		private final GridItem getGridItem(int id)
		{
			Object entry=getEntry(id);
			GridItem item=entry instanceof GridItem?(GridItem)entry:null;
			if(item==null)
			{
				AppContext.debug(StringLookup.get(30240)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return item;
		}
		private final ChoiceWidget getFormEntry(int id)
		{
			Object entry=getEntry(id);
			ChoiceWidget formEntry=entry instanceof ChoiceWidget?(ChoiceWidget)entry:null;
			if(formEntry==null)
			{
				AppContext.debug(StringLookup.get(30224)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return formEntry;
		}
		private final TitleBar getTitleBar(int id)
		{
			Object entry=getEntry(id);
			TitleBar imageEntry=entry instanceof TitleBar?(TitleBar)entry:null;
			if(imageEntry==null)
			{
				AppContext.debug(StringLookup.get(30206)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return imageEntry;
		}
		private final Cell getEntryAt(int id)
		{
			Object entry=getEntry(id);
			Cell cell=entry instanceof Cell?(Cell)entry:null;
			if(cell==null)
			{
				AppContext.debug(StringLookup.get(30188)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return cell;
		}
		private final Slot getSlot(int id)
		{
			Object entry=getEntry(id);
			Slot slot=entry instanceof Slot?(Slot)entry:null;
			if(slot==null)
			{
				AppContext.debug(StringLookup.get(30171)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return slot;
		}
		private final ChartBars.ChartBar getChartBar(int id)
		{
			Object entry=getEntry(id);
			ChartBars.ChartBar widgetEntry=entry instanceof ChartBars.ChartBar?(ChartBars.ChartBar)entry:null;
			if(widgetEntry==null)
			{
				AppContext.debug(StringLookup.get(30155)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return widgetEntry;
		}
		private final RowSpec getRowSpec(int id)
		{
			Object entry=getEntry(id);
			RowSpec region=entry instanceof RowSpec?(RowSpec)entry:null;
			if(region==null)
			{
				AppContext.debug(StringLookup.get(30120)+id+StringLookup.get(30139)+entry+StringLookup.get(30152));
			}
			return region;
		}
		private final Object getEntry(int id)
		{
			return entries.get(new Integer(id));
		}
		/**
		 * Detaches everything from the outer panel and this board. Any method that uses
		 * headerBlock, entries or bitFlags afterwards throws NullPointerException.
		 */
		public void release()
		{
			CodeViewPanel.this.scrollSource=null;
			CodeViewPanel.this.canvas=null;
			CodeViewPanel.this.backgroundImage=null;
			CodeViewPanel.this.resetMarks();
			CodeViewPanel.this.context=null;
			CodeViewPanel.this.frame=null;
			CodeViewPanel.this.ownerFrame=null;
			CodeViewPanel.this.eventWorker=null;
			CodeViewPanel.this.actionListener=null;
			buffer=null;
			bufferGraphics=null;
			CodeViewPanel.this.lastPassImages=null;
			CodeViewPanel.this.currentPassImages=null;
			CodeViewPanel.this.regions=null;
			CodeViewPanel.this.pendingRegions=null;
			CodeViewPanel.this.activeRegionIds=null;
			CodeViewPanel.this.pendingRegionIds=null;
			this.bitFlags=null;
			if(this.headerBlock!=null)
			{
				this.headerBlock.release();
			}
			bodyBlock=null;
			this.headerBlock=null;
			layoutsByName=null;
			if(entries!=null)
			{
				for(Object entry:entries.values())
				{
					if(entry instanceof GridItem)
					{
						((GridItem)entry).dispose();
					}
				}
				entries=null;
			}
			// Animators are stopped before the list is dropped so none keeps running against a
			// released panel.
			if(CodeViewPanel.this.embeddedItems!=null)
			{
				for(EmbeddedItem animator:(List<EmbeddedItem>)CodeViewPanel.this.embeddedItems)
				{
					animator.stop();
				}
				CodeViewPanel.this.embeddedItems=null;
			}
		}
		public void setLayoutActive(boolean active)
		{
			if(active)
			{
				headerBlock.activate();
			}else
			{
				headerBlock.deactivate();
			}
		}
		public void setAllExpanded(boolean expanded)
		{
			Enumeration enumeration=layoutsByName.elements();
			while(enumeration.hasMoreElements())
			{
				((LineLayout)enumeration.nextElement()).setExpanded(expanded);
			}
		}
		public int getCount()
		{
			return headerBlock.getCount();
		}
		public int getSelectedIndex()
		{
			return headerBlock.getSelectedIndex();
		}
		public boolean processInput(int x,int y,boolean clicked,boolean shiftDown,boolean controlDown,boolean altDown,boolean pressed)
		{
			return headerBlock.handleClick(x,y,clicked,shiftDown,controlDown,altDown,pressed);
		}
		public Board(int initialLines,int initialCells)
		{
			contentComponent=this;
			focusComponent=this;
			eventTarget=this;
			this.initialLineCapacity=initialLines;
			this.initialCellCapacity=initialCells;
			reset();
			setLayout(null);
			addMouseMotionListener(new MouseMotionListener()
			{
				public void mouseDragged(MouseEvent event)
				{
					Board.this.headerBlock.dispatchMouse(event);
				}
				public void mouseMoved(MouseEvent event)
				{
					Board.this.headerBlock.dispatchMouse(event);
				}
			});
			addMouseListener(new MouseListener()
			{
				public void mouseReleased(MouseEvent event)
				{
					Board.this.headerBlock.dispatchMouse(event);
				}
				public void mousePressed(MouseEvent event)
				{
					Board.this.headerBlock.dispatchMouse(event);
				}
				public void mouseExited(MouseEvent event)
				{
					Board.this.headerBlock.dispatchMouse(event);
				}
				public void mouseEntered(MouseEvent event)
				{
					Board.this.headerBlock.dispatchMouse(event);
				}
				public void mouseClicked(MouseEvent event)
				{
					Board.this.headerBlock.dispatchMouse(event);
				}
			});
		}
		public boolean isLocked()
		{
			return CodeViewPanel.this.locked;
		}
		public void setTagVisible(Integer tag,boolean visible)
		{
			headerBlock.toggleEntry(tag,!visible);
		}
		public void setMouseTarget(Component mouseTarget)
		{
			this.contentComponent=mouseTarget;
		}
		public void setDisplayComponent(Component displayComponent)
		{
			this.focusComponent=displayComponent;
		}
		public void setKeyTarget(Component keyTarget)
		{
			this.eventTarget=keyTarget;
		}
		/**
		 * Discards all layouts and entries and starts again with one layout that is both shown and
		 * targeted.
		 */
		public void reset()
		{
			layoutsByName=new Hashtable<>();
			headerBlock=getOrCreateLayout(StringLookup.get(30112));
			bodyBlock=headerBlock;
			entries=new Hashtable<>();
			repaint();
		}
		public void selectTargetLayout(String name)
		{
			bodyBlock=getOrCreateLayout(name);
		}
		public void showLayout(String name)
		{
			if(name!=null)
			{
				// Shown layouts are looked up by lower-cased name, while getOrCreateLayout stores
				// names as given. A layout created with upper-case letters can therefore never be
				// shown.
				LineLayout layout=(LineLayout)layoutsByName.get(name.toLowerCase());
				if(layout!=null)
				{
					headerBlock=layout;
					repaint();
				}
			}
		}
		private final LineLayout getOrCreateLayout(String name)
		{
			LineLayout layout=(LineLayout)layoutsByName.get(name);
			if(layout==null)
			{
				layout=new LineLayout(this.initialLineCapacity,initialCellCapacity);
				layoutsByName.put(name,layout);
			}
			return layout;
		}
		public String getLineText(int index)
		{
			return headerBlock.getLabel(index);
		}
		public void selectLine(int index)
		{
			headerBlock.focusRow(index);
		}
		public int getCurrentHeight()
		{
			return headerBlock.getTotalHeight();
		}
		public void relayoutAll()
		{
			Enumeration enumeration=layoutsByName.elements();
			while(enumeration.hasMoreElements())
			{
				((LineLayout)enumeration.nextElement()).relayout(false);
			}
		}
		public void addBlankLine()
		{
			addText(null,CodeViewPanel.this.defaultFont,Color.black,new int[]{1});
		}
		private final int addText(String text,Font font,Color color,int[] result)
		{
			return addText(text,font,color,(short)0,result);
		}
		private final int addText(String text,Font font,Color color,short style,int[] result)
		{
			return addText(text,font,color,style,CodeViewPanel.this.currentCellFlag,result);
		}
		/**
		 * Text always goes to the target layout, which may differ from the one on screen. Both
		 * panel flag sets are ORed in at the moment of the call.
		 */
		public int addText(String text,Font font,Color color,short style,short textStyle,int[] result)
		{
			return bodyBlock.appendText(text,font,color,style,textStyle,getStyleFlags(),result);
		}
		private final int getStyleFlags()
		{
			return CodeViewPanel.this.styleFlags|CodeViewPanel.this.lineBudgetFlags;
		}
		public String getText()
		{
			return headerBlock.getText();
		}
		public void relayoutAll(boolean enabled)
		{
			Enumeration enumeration=layoutsByName.elements();
			while(enumeration.hasMoreElements())
			{
				((LineLayout)enumeration.nextElement()).relayout(enabled);
			}
		}
		@Override
		public boolean imageUpdate(Image image,int infoflags,int x,int y,int width,int height)
		{
			// While the display component is hidden, returning false ends image notifications; the
			// image has to be drawn again to restart them.
			if(!focusComponent.isShowing())
			{
				return false;
			}
			// neither FRAMEBITS nor ALLBITS
			if((infoflags&(ImageObserver.FRAMEBITS|ImageObserver.ALLBITS))==0)
			{
				// neither ERROR nor ABORT
				if((infoflags&(ImageObserver.ERROR|ImageObserver.ABORT))==0)
				{
					return true;
				}
				if(PropertyImage.sameImage(image,CodeViewPanel.this.backgroundImage))
				{
					// ERROR (0x40) drops the background image so it is never drawn again; ABORT
					// only asks for a redraw, leaving the image in place for a later load.
					if((infoflags&ImageObserver.ERROR)!=0)
					{
						CodeViewPanel.this.backgroundImage=null;
					}else
					{
						CodeViewPanel.this.mustRender=true;
					}
					repaint();
				}
				// Returning false after error or abort tells AWT to stop sending updates for this
				// image.
				return false;
			}
			boolean keepUpdating;
			if(!PropertyImage.sameImage(image,CodeViewPanel.this.backgroundImage) && !PropertyImage.sameImage(image,CodeViewPanel.this.firstImage) && !PropertyImage.sameImage(image,CodeViewPanel.this.hoverImage))
			{
				// Only FRAMEBITS updates for images still registered as loading keep their
				// notifications.
				if((infoflags&ImageObserver.FRAMEBITS)!=0 && (CodeViewPanel.this.lastPassImages!=null && CodeViewPanel.this.lastPassImages.containsKey(image)))
				{
					// One counter is shared by all loading images. After more than 30 animation
					// frames the image leaves lastPassImages, so later frames fall into the else
					// branch and return false, which stops its updates.
					if(++loadingFrames>30)
					{
						CodeViewPanel.this.lastPassImages.remove(image);
					}
					keepUpdating=true;
				}else
				{
					keepUpdating=false;
				}
			}else
			{
				// Updates for the background or either dual image always mark the panel dirty and
				// keep listening, since these images are drawn on every background paint.
				CodeViewPanel.this.mustRender=true;
				keepUpdating=true;
			}
			repaint();
			return keepUpdating;
		}
		private final boolean paintImage(Graphics graphics,PropertyImage image,int mode,int width,int height,Rectangle area)
		{
			boolean drawn=false;
			if(graphics==null)
			{
				CodeViewPanel.this.mustRender=true;
			}else if(CodeViewPanel.this.renderHelper!=null)
			{
				CodeViewPanel.this.renderHelper.paint(graphics,CodeViewPanel.this.getBounds(),CodeViewPanel.this.canvas);
			}else
			{
				// Reference comparison, not equals: only the exact default Color instance forces a
				// redraw on every paint.
				if(CodeViewPanel.this.getBackgroundColor()==CodeViewPanel.this.defaultBackground)
				{
					CodeViewPanel.this.mustRender=true;
				}
				// Only modes whose low nibble is 9 or 10 use a gradient, and only when a
				// background colour exists; every other mode falls back to a flat fill so stale
				// pixels never show through the image.
				if(CodeViewPanel.this.getBackgroundColor()!=null && ((mode&0xf)==9 || (mode&0xf)==10))
				{
					CodeViewPanel.drawVerticalGradient(graphics,width,height,CodeViewPanel.this.highlightColor,CodeViewPanel.this.getBackgroundColor());
					if((mode&0xf)==9)
					{
						// Mode 9 becomes 1 and mode 10 becomes 6 after the gradient fill; any bits
						// above the low nibble are XORed with the base value and carried over. For
						// mode 0x19, 1+(0x19^9) gives 0x11, so the image is then laid out as mode
						// 1 over the gradient.
						mode=1+(mode^9);
					}else
					{
						mode=6+(mode^0xa);
					}
				}else
				{
					graphics.setColor(CodeViewPanel.this.getEffectiveBackground()==null?Color.lightGray:CodeViewPanel.this.getEffectiveBackground());
					graphics.fillRect(0,0,width,height);
				}
				drawn=CodeViewPanel.drawImageLayout(graphics,image,mode,width,height,area,drawn,this);
			}
			return drawn;
		}
		@Override
		public void repaint()
		{
			// Repaints are dropped entirely when disabled and only remembered when suspended. A
			// display component other than this board is asked to repaint itself instead.
			if(CodeViewPanel.this.repaintNeeded)
			{
				if(painting)
				{
					repaintAgain=true;
				}else if(focusComponent==this)
				{
					if(CodeViewPanel.this.updater==null)
					{
						repaintNow();
					}else
					{
						CodeViewPanel.this.updater.schedule();
					}
				}else
				{
					focusComponent.repaint();
				}
			}
		}
		@Override
		public void update(Graphics graphics)
		{
			paint(graphics);
		}
		@Override
		public void paint(Graphics graphics)
		{
			if(!isHeld())
			{
				try
				{
					AppContext.setAntialiasing(graphics,false);
					AppContext.setTextAntialiasing(graphics,false);
					headerBlock.paintLines(graphics);
				}catch(RuntimeException e)
				{
					if(CodeViewPanel.this.context!=null)
					{
						CodeViewPanel.this.context.reportError(StringLookup.get(30104),e,null);
					}
					// Error is reported and then rethrown, so AWT still sees the failure.
					throw e;
				}
			}
		}
		private final void paintOverlayText(Graphics graphics,float scale)
		{
			Dimension size=getSize();
			int centerX=size.width/2+(int)(CodeViewPanel.this.overlayOffsetX*scale+0.5F);
			int centerY=size.height/2+(int)(CodeViewPanel.this.overlayOffsetY*scale+0.5F);
			int fontSize=(int)(CodeViewPanel.this.overlayFontSize*scale+0.5F);
			StringTokenizer tokenizer=new StringTokenizer(CodeViewPanel.this.label,StringLookup.get(2105),true);
			Vector lines=new Vector<>();
			while(tokenizer.hasMoreTokens())
			{
				String token=tokenizer.nextToken();
				// Tokenizer returns the delimiters too, so they are skipped here. Consecutive
				// delimiters therefore yield no empty lines.
				if(!token.equals(StringLookup.get(2105)))
				{
					lines.addElement(token);
				}
			}
			Font font=CodeViewPanel.defaultFont(true,false,fontSize);
			Object[] fontData=CodeViewPanel.getFontData(font);
			FontMetrics metrics=(FontMetrics)fontData[0];
			int lineHeight=(Integer)fontData[1];
			int descent=(Integer)fontData[2];
			int totalHeight=lines.size()*lineHeight;
			graphics.setFont(font);
			for(int index=0;index<lines.size();index++)
			{
				String line=(String)lines.elementAt(index);
				int textX=centerX-metrics.stringWidth(line)/2;
				// Lines are stacked to centre the whole block vertically; each baseline sits one
				// line height down minus the descent. With 2 lines of height 20, descent 4 and
				// centreY 100, the baselines are at 106 and 126.
				int textY=centerY-totalHeight/2+index*lineHeight+lineHeight-descent;
				// Four one-pixel black copies form an outline before the coloured text is drawn on
				// top; the order matters.
				graphics.setColor(Color.black);
				graphics.drawString(line,textX+1,textY);
				graphics.drawString(line,textX-1,textY);
				graphics.drawString(line,textX,textY+1);
				graphics.drawString(line,textX,textY-1);
				graphics.setColor(CodeViewPanel.this.foregroundColor);
				graphics.drawString(line,textX,textY);
			}
		}
		private final float computeScale(PropertyImage image,int width,int height)
		{
			float scaleX=(float)image.getWidth(null)/width;
			float scaleY=(float)image.getHeight(null)/height;
			float smaller=scaleX<scaleY?scaleX:scaleY;
			// Scale follows the smaller image/area ratio. A 400x300 image in 200x300 gives ratios
			// 2.0 and 1.0, so the scale is 1.0. Ratios under 0.1, including a width or height of
			// -1 before loading, fall back to 1.0 so the overlay is never blown up or negative.
			return smaller<0.1F?1.0F:1.0F/smaller;
		}
		private final void paintBackground(Graphics graphics,PropertyImage image,int width,int height)
		{
			if(CodeViewPanel.this.dirty)
			{
				Rectangle rectangle=new Rectangle(CodeViewPanel.this.bounds);
				boolean hotspotSelected=CodeViewPanel.this.isHotspotHovered(CodeViewPanel.this.activeAnchor);
				int mode;
				switch(CodeViewPanel.this.markImageMode)
				{
					case 1:
						mode=6;
						break;
					default:
						mode=38;
						break;
				}
				// The primary image is drawn unless the hotspot is selected. It is also drawn when
				// only it rendered last time, so a secondary that never drew still leaves
				// something on screen.
				if(!hotspotSelected || !CodeViewPanel.this.hoverImageDrawn && CodeViewPanel.this.firstImageDrawn)
				{
					CodeViewPanel.this.firstImageDrawn=paintImage(graphics,CodeViewPanel.this.firstImage,mode,width,height,rectangle);
					if(CodeViewPanel.this.label!=null && CodeViewPanel.this.label.length()>0)
					{
						paintOverlayText(graphics,computeScale(CodeViewPanel.this.firstImage,width,height));
					}
				}
				// Same rule mirrored for the secondary image. Both can draw in one pass when
				// neither has been drawn yet and the hotspot state switches.
				if(hotspotSelected || !CodeViewPanel.this.firstImageDrawn && CodeViewPanel.this.hoverImageDrawn)
				{
					CodeViewPanel.this.hoverImageDrawn=paintImage(graphics,CodeViewPanel.this.hoverImage,mode,width,height,rectangle);
					if(CodeViewPanel.this.label!=null && CodeViewPanel.this.label.length()>0)
					{
						paintOverlayText(graphics,computeScale(CodeViewPanel.this.hoverImage,width,height));
					}
				}
				CodeViewPanel.this.paintedMarkBounds=rectangle;
			}else
			{
				paintImage(graphics,CodeViewPanel.this.backgroundImage,CodeViewPanel.this.backgroundImageMode,width,height,null);
			}
			if(CodeViewPanel.this.flashing && CodeViewPanel.this.paintFlash(graphics,width,height))
			{
				CodeViewPanel.this.mustRender=true;
				CodeViewPanel.this.canvas.repaint();
			}
			if(!CodeViewPanel.this.flashing && CodeViewPanel.this.flashReversed)
			{
				graphics.setColor(CodeViewPanel.this.flashColor);
				graphics.fillRect(0,0,width,height);
			}
		}
		public void configure(AppContext context,boolean primaryOption,boolean secondaryOption,int fontSize)
		{
			CodeViewPanel.this.context=context;
			CodeViewPanel.this.editable=primaryOption;
			CodeViewPanel.this.bufferOnly=secondaryOption;
			CodeViewPanel.this.defaultFont=CodeViewPanel.fontFromFlags(0,0,fontSize);
		}
		public synchronized void releaseSequence()
		{
			// Only the most recent reservation can be undone, and only once; a second release
			// without a new nextSequence changes nothing.
			if(sequenceReserved)
			{
				sequenceReserved=false;
				sequenceNumber--;
			}
		}
		public short getAnchorId()
		{
			return sequenceNumber;
		}
		// Hands out the next positive sequence number, wrapping back to 1.
		public synchronized short nextSequence()
		{
			sequenceNumber++;
			if(sequenceNumber<=0)
			{
				sequenceNumber=1;
			}
			sequenceReserved=true;
			return sequenceNumber;
		}
		private final boolean isBitSet(short bit)
		{
			// Bit index splits into a word and a bit: the high bits (masked to 0..1023) pick one
			// of the 1024 longs and the low 6 bits pick the bit. For bit 70, word 1 and bit 6. The
			// unsigned shift keeps a negative short from producing a negative word index, but a
			// negative bit still lands on a high word.
			return (bitFlags[bit>>>6&0x3ff]&1L<<(bit&0x3f))!=0L;
		}
		private final void addCell(int id,short flags,Hashtable attributes)
		{
			Cell cell=new Cell(id,flags,this,attributes);
			entries.put(new Integer(id),cell);
			// Cells with a positive group are also collected in an array stored under a string
			// key, beside the integer-keyed entries. The array is copied one larger for each
			// addition.
			if(cell.getGroup()>0)
			{
				// Lookup goes through getEntryAt(id), which now returns the cell just put, so its
				// own group is used. Adding the same id twice appends it to the group twice.
				Cell[] group=getCellGroup(id);
				Cell[] updated;
				if(group==null)
				{
					updated=new Cell[]{cell};
				}else
				{
					updated=new Cell[group.length+1];
					System.arraycopy(group,0,updated,0,group.length);
					updated[updated.length-1]=cell;
				}
				entries.put(StringLookup.get(18228)+cell.getGroup(),updated);
			}
		}
		private final Cell[] getCellGroup(int id)
		{
			Cell cell=getEntryAt(id);
			if(cell!=null && cell.getGroup()>0)
			{
				Object group=entries.get(StringLookup.get(18228)+cell.getGroup());
				return group instanceof Cell[]?(Cell[])group:null;
			}
			return null;
		}
		private final void addGridItem(int id,String text,int style,Hashtable attributes,Color color)
		{
			GridItem item=new GridItem(id,text,style,this,attributes,color);
			item.addActionListener(clickHandler);
			entries.put(new Integer(id),item);
			AppContext.sharedState.listTracker.onShown(this);
		}

   private final void createComponent(int row, String buttonName, Font font, Hashtable properties) {
        ActionButton2 component = new ActionButton2(context, buttonName);
        component.attach(this);
        component.refresh();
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
        AppContext.sharedState.listTracker.onShown(this);
  }

  private final void createWidget(int row, Font font, Hashtable properties) {
        TitleBar widget = new TitleBar(context, this);
        widget.setFont(font);
        widget.loadSettings(properties);
        this.entries.put(new Integer(row), widget);
   }

      /**
       * Collects the selected, text and choice entries of every cached layout.
       */
      public String serializeState() {
         StringBuffer result = new StringBuffer();
         Enumeration layouts = this.layoutsByName.elements();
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
            for (int i = regions.size() - 1; i >= 0; i--) {
               Rectangle area = (Rectangle) regions.elementAt(i);
               if (area.inside(mouseX, mouseY)) {
                  return CodeViewPanel.this.mergeBounds(area, activeRegionIds[i]);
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
         return (Integer) this.idsByName.get(key);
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
         long deadline = AppContext.now() + delayMillis * 1000000L;
         String taskName = StringLookup.get(29969) + toString();
         if (repaintTask != null && repaintTask.isFinished()) {
            repaintTask = null;
         }
         if (repaintTask != null && repaintTask.getDeadline() > deadline) {
            context.cancelTask(taskName);
            repaintTask = null;
         }
         if (delayMillis <= 0) {
            repaint();
            return;
         }
         if (repaintTask == null) {
            repaintTask = new RepaintTask(deadline, this, taskName);
            context.schedule(repaintTask);
         }
      }

      /** Scroll offset of the shown layout, in pixels from its top. */
      public int getScrollOffset() {
         return this.headerBlock.getScroll();
      }

      public void setScrollOffset(int offset) {
         this.headerBlock.setScroll(offset);
      }

      /** Tab moves the input focus to the next entry, shift-tab to the previous one. */
      public void moveFocus(boolean backwards) {
         if (backwards)
            this.headerBlock.focusPrevious();
         else
            this.headerBlock.focusNext();
      }

		/**
		 * Layout tables for a block of lines and their cells.
		 */
      private class LineLayout {
         private int lineCapacity=3;

         private  int cellCapacity =3;

         /**
          * Index of last valid line
          */
         private int lastLine =0;

         private int cellCount =0;

         private  byte alignment = 0;

			/**
			 * Horizontal alignment of each row, used by alignedOffset().
			 */
         private  byte[] alignments;

         /**
          * Per-line data: [0] holds the line's bottom y, [1] its first cell
          * index and [5] its height.
          */
         private  int[][] cellMetrics;

         private  int[] cellXOffsets;

         private  int[] lineDescents;

         private  short[] styleIds;

         private  short[] cellFlags;

         private  String[] labels;

         private  byte[] flags;

         private  int caretCell =-1, caretOffset =-1, selectionStartCell =-1, selectionStartOffset =-1, selectionEndCell =-1, selectionEndOffset =-1;

         private  Object[] columnGroup=null;

         private  int rowSpecId=0;

         private  String pendingColumnSpec=null;

         private  Font[] fonts;

         private  Color[] colors;

         private  Hashtable toggledIds = new Hashtable(), variantImages = new Hashtable(), byIndex = new Hashtable(), delayDeadlines = new Hashtable();

         private  Stream resolver;

         public  boolean changed;

         private  int groupStartLine;

         private  int groupAnchorLine;

         private  int openBoxDepth = 0, currentLineHeight = 0, pendingDescent = 0, indent = 0, gap = 0;

            /** Column entries: x, width, style and attached data. */
         private  Vector columnEntries = new Vector(10);

			/**
			 * Vertical scroll offset subtracted from line positions.
			 */
         private  int scrollOffset=0;

         private  StringBuffer buffer;

         private  int flushedCount=0;

         private  int revealedEnd=0;

         private  double scrollStep = 1.0;

         private  int scrollFrame=0;

         private  double scrollPosition=0.0;

			/**
			 * The row for which progressBuckets was last computed, or -1.
			 */
         private  int cachedRow = -1;

         private  short progressSteps = -1;

         private  short[] progressBuckets = new short[1000];

            /** Reused result buffer for splitting image specifications. */
         private  String[] splitParts = new String[2];

         public void release() {
            this.buffer = null;
            this.alignments = null;
            this.cellMetrics = null;
            this.cellXOffsets = null;
            this.lineDescents = null;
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
            int x = me.getX(), y = me.getY() + canvas.getScrollOffset();
            for (int i = this.lastLine; i>=0; --i) {
               int bottom = this.cellMetrics[0][i];
               int height = this.cellMetrics[5][i];
               if (y <= bottom && y > bottom - height && i <= this.lastLine) {
                  int index = this.cellMetrics[1][i], end;
                  if (i < this.lastLine)
                     end = this.cellMetrics[1][i + 1] - 1;
                  else
                     end = this.cellCount;
                  int cellIndex = this.findCell(i, x, index, end);
                  if (cellIndex <= end) {
                     if (this.colors[cellIndex] == null && cellIndex < end) ++cellIndex;
                     if (this.labels[cellIndex] == textFieldMarker) {
                        GridItem control = Board.this.getGridItem(colorToInt(this.colors[cellIndex]));
                        if (control != null) {
                           int xPos = me.getX() - this.cellStart(i, cellIndex), yPos = me.getY() - this.cellMetrics[0][i] + this.cellMetrics[5][i] + this.scrollOffset;
                           me = new MouseEvent(control, me.getID(), me.getWhen(), me.getModifiers(), xPos, yPos, me.getClickCount(), me.isPopupTrigger(), me.getButton());
                           if (me.getID() == MouseEvent.MOUSE_MOVED || me.getID() == MouseEvent.MOUSE_DRAGGED) control.processMouseMotionEvent(me);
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
         public void selectRow(int row, short bit, boolean candidate) {
            if (!candidate) {
               Cell record = Board.this.getEntryAt(row);

               if ( (record != null) && (!record.isPresent())) return;
            }
            this.pushChanges(row, bit, true);
         }

         /**
          * Flips the selection bit of the row and fires a change event; when
          * propagating, the dependent entries are updated first.
          */
         public void pushChanges(int row, short bit, boolean propagateDependencies) {
            if (propagateDependencies) {
               Cell[] group = Board.this.getCellGroup(row);
               if (group != null) {
                  for (int i=0; i<group.length; ++i)
                     if (group[i].getIndex() != row)
                        this.pushChanges(group[i].getIndex(), group[i].getFlags(), false);
                  if (Board.this.isBitSet(bit)) return;
               }
            }

            if (propagateDependencies || Board.this.isBitSet(bit)) {
               Board.this.bitFlags[bit >>> 6 & 0x3ff] ^= 1L << (bit & 0x3f);
               boolean selected = Board.this.isBitSet(bit);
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
         public LineLayout(int initialLines, int initialCells) {
            super();

            this.resolver = new Stream(context);
            this.ensureCapacity(initialLines, initialCells);
            this.buffer = new StringBuffer(bufferLimit);

            /**
             * Initialise the layout elements
             */

            this.alignments[0] =0;
            this.cellMetrics[0][0] =2;
            this.cellMetrics[0][1] =2;
            this.cellMetrics[0][2] =2;
            this.cellMetrics[1][1] = -1;
            this.cellXOffsets[0] = horizontalPadding;
            this.styleIds[0] =0;
            this.cellFlags[0] =0;
            this.lineDescents[0] =0;
            currentLineHeight =0;
            pendingDescent =0;
            this.clearRows();
            groupStartLine = -1;
         }

         private final void clearRows() {
            this.columnEntries.removeAllElements();
            this.columnEntries.addElement(new Object[]{new Integer(0), new Integer(0), new Integer(0), null});
            this.columnGroup = null;
         }

   public void appendSelected(StringBuffer buf) {
        for (int i=0; i<this.cellFlags.length; ++i)
            if (this.labels[i] == checkboxMarker && Board.this.isBitSet(this.cellFlags[i])) {
                if (buf.length() > 0) buf.append(StringLookup.get(18379));
                buf.append(colorToInt(this.colors[i]));
            }
  }

   public void appendNames(StringBuffer buf) {
        for (int i=0; i<this.cellFlags.length; ++i)
            if (this.labels[i] == textFieldMarker) {
                if (buf.length() > 0) buf.append(StringLookup.get(18379));
                Color col = this.colors[i];
                buf.append(colorToInt(col)).append(':').
  append(escape(Board.this.getGridItem(colorToInt(col)).getText()));
            }
  }

   public void appendChoices(StringBuffer buf) {
        for (int i=0; i<this.cellFlags.length; ++i)
            if (this.labels[i] == choiceMarker) {
                if (buf.length() > 0) buf.append(StringLookup.get(18379));
                Color col = this.colors[i];
                ChoiceWidget choice = Board.this.getFormEntry(colorToInt(col));
                buf.append(colorToInt(col)).append(':').append(choice.items.elementAt(choice.selected));
            }
  }

   private final String escape(String string) {return string.replace(':', '\u0001').replace(',', '\u0002');}

   private final void ensureCapacity(int requiredLines, int requiredCells) {
            if (requiredLines < this.lineCapacity) requiredLines = this.lineCapacity;
            if (requiredCells   < this.cellCapacity) requiredCells   = this.cellCapacity;
            bufferLimit = requiredCells * 5;
            if (bufferLimit > 150000)
               bufferLimit = 150000;
            byte[] alignments = new byte[requiredLines];
            int[][] cellMetrics = new int[7][requiredLines];
            int[] descents  = new int[requiredLines], xOffsets = new int[requiredCells];
            short[] styleIds = new short[requiredCells], cellFlags = new short[requiredCells];
            String[] labels = new String[requiredCells];
            byte[] flags = new byte[requiredCells];
            Font[] fonts  = new Font[requiredCells];
            Color[] colors = new Color[requiredCells];

            if (this.alignments != null) System.arraycopy(this.alignments, 0, alignments, 0, this.alignments.length);
            if (this.cellMetrics != null)
               for (int i=0; i<this.cellMetrics.length; ++i)
                  System.arraycopy(this.cellMetrics[i], 0, cellMetrics[i], 0, this.cellMetrics[i].length);
            if (this.lineDescents != null)  System.arraycopy(this.lineDescents, 0, descents, 0, this.lineDescents.length);
            if (this.cellXOffsets != null)  System.arraycopy(this.cellXOffsets, 0, xOffsets, 0, this.cellXOffsets.length);
            if (this.styleIds != null)  System.arraycopy(this.styleIds, 0, styleIds, 0, this.styleIds.length);
            if (this.cellFlags != null)  System.arraycopy(this.cellFlags, 0, cellFlags, 0, this.cellFlags.length);
            if (this.labels != null)   System.arraycopy(this.labels, 0, labels, 0, this.labels.length);
            if (this.flags != null)    System.arraycopy(this.flags,   0, flags,  0, this.flags.length);
            if (this.fonts != null)    System.arraycopy(this.fonts,   0, fonts,  0, this.fonts.length);
            if (this.colors != null)    System.arraycopy(this.colors,   0, colors,  0, this.colors.length);
            this.alignments = alignments;
            this.cellMetrics = cellMetrics;
            this.lineDescents = descents;
            this.cellXOffsets = xOffsets;
            this.styleIds = styleIds;
            this.cellFlags = cellFlags;
            this.labels = labels;
            this.flags = flags;
            this.fonts = fonts;
            this.colors = colors;

            this.lineCapacity = requiredLines;
            this.cellCapacity = requiredCells;
   }

         public String getText() { return buffer.toString(); }

         public void flushPending(boolean append) {
            if (append) {
               for (; flushedCount<cellCount; ++flushedCount) {
                  if (this.getLabel(flushedCount) == nextCellMarker) buffer.append(StringLookup.get(31877));
                  else if (this.getLabel(flushedCount) == rowEndMarker) buffer.append(StringLookup.get(30414));
                  buffer.append(this.getLabel(flushedCount));
               }
            }
            else flushedCount = cellCount;
         }

         /**
          * Joins the labels of the neighbouring cells that share this cell's style.
          */
         public String getSegment(int row) {
            int start = row, end = row;
            short style = this.styleIds[row];
            if (style > 0) {
               for (; start>0 && this.styleIds[start - 1] == style; --start);
               for (; end<cellCount-1 && this.styleIds[end + 1] == style; ++end);
            }

            String result = this.getLabel(start);
            for (++start; start<=end; ++start)
               result = result + this.getLabel(start);
            return result;
         }

         public String getLabel(int index) {
            try {
               if (this.colors[index] == null) return this.isTextual(index) ? StringLookup.get(31833) : StringLookup.get(3141);
               else if (this.colors[index] == skinBoxStartColor) return "";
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
            if (index < this.cellCount) {
               String label = this.labels[index];
               return label != null && label.length() > 0 && label.charAt(0) == '\u657a' ? label : null;
            }
            else return null;
         }

   private final int appendWithPanelFlags(String text, Font font, Color color, short style, int[] heightRef) {
 return appendText(text, font, color, style,
   CodeViewPanel.this.currentCellFlag, Board.this.getStyleFlags(), heightRef);
  }

    private final int appendText(String text, Font font, Color color, short styleId,
      short cellFlag, int flag, final int[] budget)
		{
      Object[] metricsData;
      Dimension dimension;
			int forced = 0;
			int result;
      synchronized(monitor)
      {
				// The usable width is the layout width unless a column group is open, in which case
				// the open group's current cell decides it.
				Board.this.usableWidth = columnGroup==null?layoutWidth:
					columnWidth(readCell(columnGroup));
				if (viewHeight <= 0)
					viewHeight = Board.this.getSize().height;
        // Both arrays keep one slot spare because the new-line branch writes to index
        // lastLine+1 and cellCount+1. Reaching capacity-1 either grows the storage or drops old
        // lines.
        if (this.lastLine >= (this.lineCapacity-1)
          ||this.cellCount >= (this.cellCapacity-1))
        {
          if (bufferOnly)
          {
            int newLineCapacity = this.lineCapacity;
            int newCellCapacity = this.cellCapacity;
            // When columns are full the column capacity grows by 10 and then by half, e.g. 3
            // becomes 19. The row capacity grows by the same amount so rows keep pace with
            // columns.
            if ((this.lastLine + 0) >= (this.lineCapacity-1))
            {
	            newLineCapacity += 10;
              newLineCapacity=3*(newLineCapacity)/2;
              newCellCapacity+=(newLineCapacity-this.lineCapacity);
            }
            else
            {
              newCellCapacity+=10;
              newCellCapacity=3*(newCellCapacity)/2;
              newLineCapacity+=10;
            }
            ensureCapacity(newLineCapacity,newCellCapacity);
          }
          else
          {
            // Without growth a third of the current columns is discarded to make room. If that
            // still frees nothing, the check below fails and the method returns -1.
            trimLines(this.lastLine/3);
          }
        }
        // The capacity check is repeated because trimming or growing may not have freed a slot. A
        // result of -1 tells the caller the text was not stored.
        if (this.lastLine < (this.lineCapacity-1) && this.cellCount < (this.cellCapacity-1))
        {
        int cell = this.cellCount;
				// Strip the position markers from the text and remember where they stood
				if (text != null)
				{
					// Each marker is searched for and removed only once per call. A second copy of
					// the same marker stays in the stored text.
					if (text.contains(caretMarker))
					{
						this.caretCell = this.cellCount;
						this.caretOffset = text.indexOf(caretMarker);
						text = text.substring(0,this.caretOffset)+
							text
							.substring(this.caretOffset+caretMarker.length());
					}
					if (text.contains(selectionStartMarker))
					{
						this.selectionStartCell= this.cellCount;
						this.selectionStartOffset = text.indexOf(selectionStartMarker);
						text = text.substring(0,this.selectionStartOffset)+
							text.substring(this.selectionStartOffset+selectionStartMarker.length());
						// The caret marker was already cut out and its offset recorded, so removing
						// selectionStartMarker in front of it on the same row moves that offset left by the
						// marker length.
						if (this.caretCell == this.selectionStartCell &&
							selectionStartOffset < this.caretOffset)
						{
							this.caretOffset -= selectionStartMarker.length();
						}
					}
					if (text.contains(selectionEndMarker))
					{
						this.selectionEndCell = this.cellCount;
						this.selectionEndOffset = text.indexOf(selectionEndMarker);
						text = text.substring(0,this.selectionEndOffset)+
							text.substring(this.selectionEndOffset+selectionEndMarker.length());
						// The same correction as for selectionStartMarker: a selectionEndMarker before the recorded
						// caret offset on this row shifts that offset left.
						if (this.caretCell == this.selectionEndCell &&
							selectionEndOffset < this.caretOffset)
						{
							this.caretOffset -= selectionEndMarker.length();
						}
					}
				}
				result=this.cellCount;
        this.labels[cell] = text;
        this.fonts[ cell]= font;
        this.colors[cell] = color;
        this.styleIds[cell] = styleId;
        this.cellFlags[cell]  = cellFlag;
        this.flags[ cell] = (byte) flag;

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
            this.pendingColumnSpec = text;
						forced = 1;
          }
          else
          {
            PropertyImage image = context.lookupImage(splitOnce(text,
              '|',false)[0]);
            if (image != null)
            {
              dimension = measureImage(image, Board.this, Board.this.usableWidth);

              prefHeight = dimension.height;
              prefWidth = dimension.width;
            }
            fontHeight=lineDescents[this.lastLine];
            if (prefWidth < 0)prefWidth = 0;
          }
        }
        else if (this.fonts[this.cellCount] == null)
        {
          if (text != null)
          {
						prefHeight=fontHeight=0;
						try {
						// Layout directive: the number selects how the line position or indent changes
						if (text.startsWith(StringLookup.get(20835)))
            {
              int directive = Integer.parseInt(text.substring(1));
              // Directive numbers are bands of a thousand. 9xxx changes the current column's
              // vertical position: 9000 aligns it with the lowest earlier column, 9500 and above
              // move it down by the excess over 500, and below 500 move it up. 8xxx copies the
              // position of the column that many steps back.
              if (directive >=9000)
              {
                directive%=1000;
                if (directive == 0)
                {
                  int lowest = 0;
                  for (int i=this.lastLine;i>=0;i--)
                  {
                    lowest=Math.max(this.cellMetrics[0][i],lowest);
                  }
									this.cellMetrics[0][this.lastLine]=lowest;
                }
                else if (directive >= 500)
                  this.cellMetrics[0][this.lastLine]=this.cellMetrics[0][this.lastLine]+directive-500;
                else
                {
									this.cellMetrics[0][this.lastLine]=this.cellMetrics[0][this.lastLine]-directive;
                }
              }
              else if (directive >=8000)
              {
                directive%=1000;
								this.cellMetrics[0][this.lastLine]=this.cellMetrics[0][this.lastLine - directive];
              }
              else if (directive >= 7000 || directive < 5000)
              {
                if (directive >= 7000)
                {
                  directive=indent+directive%1000;
                }

                {
                  if (Board.this.usableWidth > 100)
                    directive%=Board.this.usableWidth-20;
                  else if (Board.this.usableWidth > 0)
                    directive%=Board.this.usableWidth;
                }
								// Moving the indent to the left forces the next item onto a new
								// line.
								if (this.indent > directive)
									forced = 1;
								this.indent = directive;
              }
              else
							{
								if (directive < 6000)
									this.gap = directive%1000;
								else
                  this.lineDescents[this.lastLine] += directive%1000;
							}
						}
            else
            {
							// Plain numbers give the indent as a percentage of the usable width,
							// e.g. 25 with width 400 gives 100. A negative result indents to the
							// current row's offset minus the padding.
							indent = Integer.parseInt(text)*Board.this.usableWidth/100;
							if (indent < 0)
								indent = this.cellXOffsets[this.cellCount] - horizontalPadding;
            }
						} catch (Exception ex) {}
          }
          else if (this.cellXOffsets[this.cellCount] <=indent+horizontalPadding)
          {
            text ="";
          }
        }
				else if (text == groupStartMarker)
				{
					this.groupStartLine = this.lastLine;
					this.groupAnchorLine = -1;
				}
				else if (text != roundedBoxStartMarker && color != skinBoxStartColor)
				{
					Object obj;
					if (text == roundedBoxEndMarker || text == skinBoxEndMarker)
						openBoxDepth--;
					else if (text == groupAnchorMarker)
						this.groupAnchorLine = this.lastLine;
					else if (text == groupSpacerMarker)
					{
						// The spacer is applied only when a group start and anchor were seen in
						// order. It pushes the anchored columns down so the group spans at least
						// 15 pixels.
						if (this.groupStartLine >= 0 && this.groupAnchorLine >= this.groupStartLine)
						{
							int startY = this.cellMetrics[0][this.groupStartLine];
							int gapHeight = this.cellMetrics[0][this.lastLine] -
								this.cellMetrics[5][this.lastLine] -
								startY;
							if (gapHeight < 15)
							{
								for (int i = this.groupAnchorLine; i <= this.lastLine; i++)
									this.cellMetrics[0][i] += 15 - gapHeight;
							}
						}
					}
					else if (text == buttonMarker)
					{
						obj = getButton(colorToInt(color));
						if (obj != null)
						{
							prefHeight = ((ActionButton2) obj).getSize().height;
							prefWidth = ((ActionButton2) obj).getSize().width;
						}
					}
					else if (text == titleBarMarker)
					{
						obj = getTitleBar(colorToInt(color));
						if (obj != null)
						{
							prefHeight = ((TitleBar) obj).getPreferredSize().height;
							prefWidth = ((TitleBar) obj).getPreferredSize().width;
						}
					}
					else if (text == chartBarMarker)
					{
						obj = getChartBar(colorToInt(color));
						if (obj != null)
						{
							prefHeight = ((ChartBars.ChartBar) obj).getBarHeight();
							prefWidth = ((ChartBars.ChartBar) obj).getBarWidth();
						}
					}
					else if (text == embeddedItemMarker)
					{
						obj = embeddedItemAt(colorToInt(color));
						if (obj != null)
						{
							prefHeight = ((EmbeddedItem) obj).getItemHeight();
							prefWidth = ((EmbeddedItem) obj).getItemWidth();
						}
					}
					else if (text == activeOnMarker)
					{
						setLineFlag(this.lastLine, 2, true);
						this.changed = true;
					}
					else if (text == activeOffMarker)
					{
						setLineFlag(this.lastLine, 2, false);
						this.changed = false;
					}
					else if (text == textFieldMarker)
					{
						int fieldId = colorToInt(color);
						obj = getGridItem(fieldId);
						prefHeight = ((GridItem) obj).getSize().height;
						prefWidth = ((GridItem) obj).getSize().width;
						if (CodeViewPanel.this.selectedIndex == -1)
							focusRow(fieldId);
					}
					else if (text == choiceMarker)
					{
						obj = getFormEntry(colorToInt(color));
						prefHeight = ((ChoiceWidget) obj).getPreferredHeight();
						prefWidth = ((ChoiceWidget) obj).getPreferredWidth();
					}
					else if (text == checkboxMarker)
					{
						prefHeight = 13;
						prefWidth = 18;
					}
					else if (text != alignJustifyMarker && text != alignLeftMarker &&
						text != alignRightMarker && text != alignCenterMarker)
					{
						if (text == nextCellMarker)
							forced = 1;
						else if (text == rowEndMarker || text == tableEndMarker)
							forced = 1;
						else if (text == lineBudgetMarker)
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
							else if (this.cellCount == this.caretCell && text != null)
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
						alignValue = text == alignJustifyMarker ? 3 : text == alignRightMarker ? 1 : text == alignCenterMarker ? 2 : 0;
						this.alignments[this.lastLine] = (byte) alignValue;
						this.alignment = (byte) alignValue;
					}
				}
				else
				{
					setLineFlag(this.lastLine, 1, true);
					openBoxDepth++;
				}

        boolean noWidth = text==null || forced != 0;

        // Stay on the current line when the item still fits, otherwise start a new line
        if (!noWidth&&(prefWidth <= 0||this.cellXOffsets[this.cellCount]+prefWidth <= Board.this.usableWidth-gap||
          this.cellXOffsets[this.cellCount] <=indent+horizontalPadding || (hasFlag(this.cellCount,2)&&--budget[0]<=0)))
        {
          // The line height only grows. A taller item moves the column's baseline down by the
          // difference.
          if (prefHeight > currentLineHeight)
					{

						cellMetrics[0][this.lastLine]+=prefHeight-currentLineHeight;
						cellMetrics[5][this.lastLine]=prefHeight;
						currentLineHeight=prefHeight;
						lineDescents[this.lastLine]=fontHeight;
					}
					// A line that has not yet reached the indent starts at the indent plus the
					// padding.
					if (this.cellXOffsets[this.cellCount] < indent)
						this.cellXOffsets[this.cellCount] = indent + horizontalPadding;
					this.cellXOffsets[this.cellCount+1] = this.cellXOffsets[this.cellCount] + prefWidth;
          cellMetrics[2][this.lastLine] = this.cellXOffsets[this.cellCount + 1];
          this.cellCount++;
        }
        else
        {
					this.currentLineHeight = prefHeight;
					this.pendingDescent = fontHeight;
          if (text == null)
          {
						// A null entry right after stored text ends that line with zero height. A
						// run of nulls instead raises the line to the tallest item height.
						if (this.cellCount > 0 && this.labels[this.cellCount - 1] != null)
            {
							currentLineHeight=0;
							this.pendingDescent=0;

            }
						else
						{
							int rowHeight=this.cellMetrics[5][this.lastLine];
							if (prefHeight>rowHeight)
							{
								this.cellMetrics[0][this.lastLine]+=prefHeight-rowHeight;
								this.cellMetrics[5][this.lastLine]=prefHeight;
							}
						}
          }
					// Opening a line writes the next column's metrics in advance: its top, height,
					// first row, style bits, end offset and alignment. The current column gets its
					// currentLineId and column group cell.
					lineDescents[this.lastLine+1] = pendingDescent;
          this.cellXOffsets[this.cellCount+1]=this.cellXOffsets[this.cellCount] =
						indent + horizontalPadding;

					this.cellXOffsets[this.cellCount+1] = this.cellXOffsets[this.cellCount] + prefWidth;
          this.cellMetrics[0][this.lastLine+1]=this.cellMetrics[0][this.lastLine]+currentLineHeight;
          this.cellMetrics[5][this.lastLine+1]= currentLineHeight;
          this.cellMetrics[1][this.lastLine+1]=this.cellCount;
          this.cellMetrics[6][this.lastLine+1]= (openBoxDepth > 0 ? 1 : 0) + (changed ? 1 : 0)*2;
          this.cellMetrics[2][this.lastLine+1]=this.cellXOffsets[this.cellCount+1];
          this.cellMetrics[3][this.lastLine]=CodeViewPanel.this.currentLineId;
          this.cellMetrics[3][this.lastLine+1]=0;
          this.cellMetrics[4][this.lastLine]=readCell(columnGroup);


					if (alignment == 3)
					{
						alignments[this.lastLine] = text == null ?
            (byte) 0 : (byte) 3;
						alignments[this.lastLine + 1] = 0;
					}
					else
					{
						alignments[this.lastLine + 1] = alignment;
					}

					// A forced break or exhausted budget clears the panel's extra style flags (lineBudgetFlags, which holds the line budget bit).
					if (noWidth || (hasFlag(this.cellCount,2)&&budget[0] <= 0))
					{
						CodeViewPanel.this.lineBudgetFlags = 0;
					}

          this.cellCount++;
          this.lastLine++;

        }


        if (text == nextCellMarker)
        {
          extendRow(columnGroup);
        }
        else if (text == rowEndMarker)
        {
          finishRow(columnGroup,colorToInt(color));
        }
        else if (text == tableEndMarker)
        {
          finishRow(columnGroup,0);
          columnGroup=null;

        }
        else if (this.pendingColumnSpec!=null)
        {
          columnGroup=layoutColumns(this.pendingColumnSpec,this.lastLine);
          finishRow(columnGroup,0);
          this.pendingColumnSpec=null;

        }
        // Break text that runs past the available width and lay out the rest separately
        if (!Board.this.autoRefresh)
        {
          String restText = null;
          // Text that overran the width is cut at a point scaled from width over overrun, e.g. 40
          // characters, width 300, offset plus width 600 gives 20. The rest is laid out again
          // through appendWithPanelFlags. Cuts under 4 characters keep the whole text on one line.
          if (prefWidth > 0 && (this.cellXOffsets[this.cellCount-1]+prefWidth> Board.this.usableWidth&&
            color!=null))
          {
            if (prefWidth <=0)prefWidth = 1;
            {
              if (text.length() > 0 && text.charAt(0)=='\u657a')
              {
                String[] parts = parseTagSimple(text);
                int k = parts[0].length()*Board.this.usableWidth/
                  (prefWidth+this.cellXOffsets[this.cellCount-1]);
                if (k < 4)
                  k = parts[0].length();
                // Both halves of tagged text keep the tag prefix and trailing tag data so each
                // part renders with the same tag.
                this.labels[this.cellCount-1]="\u657a"+getPrefix(text.substring(1))+parts[0].substring(0,k)+
									'\u657a'+parts[1];
                restText = "\u657a"+getPrefix(text.substring(1))+parts[0].substring(k)+
									'\u657a'+parts[1];
              }
              else
              {
                int k = text.length()*Board.this.usableWidth/
                  (prefWidth+this.cellXOffsets[this.cellCount-1]);
                if (k < 4)
                  k = text.length();
                this.labels[this.cellCount-1] = text.substring(0,k);
                restText = text.substring(k);

              }
            }
          }
          if (restText!=null && restText.length()>0)
          appendWithPanelFlags(restText, font, color, styleId, budget);
        }
        }
        else
        {
					result = -1;
        }
      }
			// Repainting happens after the lock is released and is skipped while auto refresh is
			// on or editing is allowed.
			if (!Board.this.autoRefresh && !deferring)
        Board.this.repaint();
			return result;
		}

		private final void forgetItem(int id)
		{
			entries.remove(new Integer(id));
		}

    private final int readCell(Object[] columns)
    {
			if (columns == null)
				return 0;
      // The index of the current cell is stored in the same array as the value, taken from the
      // flags slot.
      return ((Integer)columns[getFlags(columns)]).intValue();
    }

    /**
     * Closes the open column group. It aligns its columns, resets the current column's top to the
     * group's saved start, and applies the spacing rule for the given region.
     */
    private final void finishRow(Object[] columns, int specId)
    {
      if (columns == null)
				return;

      adjustPosition(columns, this.lastLine);
      this.rowSpecId = specId;
      saveLastPosition(columns);
      alignRow(columns, this.lastLine);
      this.cellMetrics[0][this.lastLine] = getSavedPosition(columns);
      this.cellMetrics[5][this.lastLine]= 0;
			lineDescents[this.lastLine]=0;
			currentLineHeight=0;
      setPosition(columns,getSavedPosition(columns));
      setFlags(columns,0);
      setSpan(columns,this.lastLine-1);

      spaceRow(columns,specId);
    }

    private final void spaceRow(Object[] columns, int specId)
    {
      // A specId of zero or less, or one with no region, keeps the position unchanged.
      if (specId > 0)
      {
				RowSpec range = getRowSpec(specId);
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
			int firstLine = getSpan(columns);
      int lastEnd=getPosition(columns);
      int prevColumn = -1;
      int shift = 0;
      for (int i=limit-1;i >= firstLine;i--)
      {
				int column=this.cellMetrics[4][i];
        if (column!=prevColumn)
        {
          if (hasStyleFlag(column,1))
          {
            shift = (lastEnd-this.cellMetrics[0][i]) / 2;
          }
          else if (hasStyleFlag(column,2))
            shift = lastEnd-this.cellMetrics[0][i];
          else
						shift=0;
          prevColumn = column;
        }
        this.cellMetrics[0][i]+=shift;
      }

    }
    private final String[] textsAt(int id)
    {
      Object[] item=columnEntry(id);
      return ((String[])item[3]);
    }
    private final boolean hasStyleFlag(int id, int mask)
    {
      Object[] item= columnEntry(id);
      return (((Integer)item[2]).intValue()&mask)!=0;
    }

    /**
     * Advances the group to its next cell and restarts the current column at the group's saved
     * position, without the alignment and spacing that finishRow applies.
     */
    private final void extendRow(Object[] columns)
    {
			if (columns==null)
				return;
      adjustPosition(columns, this.lastLine);
      setFlags(columns,getFlags(columns)+1);
			this.cellMetrics[0][this.lastLine] = getSavedPosition(columns);
      this.cellMetrics[5][this.lastLine]= 0;
			lineDescents[this.lastLine]=0;
			currentLineHeight=0;
    }

         private final Object[] layoutColumns(String widths, int firstLine) {
            String borders[] = AppContext.split(widths, '|');
            int maxColumns = borders.length - 1;
            if (borders[maxColumns].endsWith(StringLookup.get(31201))) {
               borders[maxColumns] = borders[maxColumns].substring(0, borders[maxColumns].lastIndexOf(StringLookup.get(31201)));
            }

            int minWidth[] = new int[maxColumns];
            int maxWidth[] = new int[maxColumns];
            int resizeStep[] = new int[maxColumns];
            for (int j = 0; j < maxColumns; j++) {
               maxWidth[j] = 10000000;
            }
            int flags[] = new int[maxColumns];
            Object menu[] = new Object[maxColumns];
            int weight[] = new int[maxColumns];

            for (int i = 0; i < borders.length - 1; i++) {
               String options[] = AppContext.split(borders[i + 1], ',');
               for (int j = 0; j < options.length; j++) {
                  String name = options[j];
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
                        String menuItems[] = AppContext.split(name.substring(StringLookup.get(31788).length()), ';');
                        for (int k = 0; k < menuItems.length; k++) {
                           menuItems[k] = StringLookup.get(1600) + menuItems[k];
                        }
                        menu[i] = menuItems;
                     } else if (name.startsWith(StringLookup.get(31795))) {
                        maxWidth[i] = Integer.parseInt(name.substring(3));
                     } else if (name.startsWith(StringLookup.get(3393))) {
                        resizeStep[i] = Integer.parseInt(name.substring(4));
                     } else if (name.startsWith(StringLookup.get(2489))) {
                        weight[i] = Integer.parseInt(name.substring(1));
                     } else {
                        minWidth[i] = Integer.parseInt(name);
                        maxWidth[i] = minWidth[i];
                     }
                  } catch (Exception e) {
                     System.err.println(StringLookup.get(31799) + name + StringLookup.get(7480));
                  }
               }
            }

            // balanced width calculator for all columns
            int rWidth[] = new int[maxColumns];
            int currentWidth = Board.this.layoutWidth;
            int last = Board.this.layoutWidth + 1;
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
                  if (rWidth[i] < maxWidth[i]) {
                     correctionFactor += weight[i];
                  }
               }
               float fWidth = (float) currentWidth / correctionFactor;
               for (int i = 0; i < maxColumns; i++) {
                  // cap width
                  int wWidth = Math.min(maxWidth[i] - rWidth[i], Math.round(fWidth * weight[i]));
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
                        if (alreadyCloseToFit && resizeStep[i] <= currentWidth && correction + resizeStep[i] <= maxWidth[i]) {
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
               result[i] = new Integer(addColumn(currentX, rWidth[i], flags[i], menu[i]));
               currentX += rWidth[i];
            }

            this.setSpan(result, firstLine);
            this.setPosition(result, 0);
            this.saveLastPosition(result);
            this.setFlags(result, 0);
            cellMetrics[0][lastLine] -= cellMetrics[5][lastLine];
            cellMetrics[5][lastLine] = 0;
            this.lineDescents[lastLine] = 0;
            currentLineHeight = 0;
            return result;
         }

         public void setPosition(Object[] row, int position) {
            row[row.length - 2] = new Integer(position);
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
            int lineTop = cellMetrics[0][lastLine] - cellMetrics[5][lastLine];    // exclude padding
            if (getPosition(row) < lineTop) {
               this.setPosition(row, lineTop);
            }
            spaceRow(row, rowSpecId);
         }

         private final void setSpan(Object[] row, int span) {
            row[row.length - 3] = new Integer(span);
         }

         private final int getSpan(Object row[]) {
            return ((Integer) row[row.length - 3]).intValue();
         }

         private final void setFlags(Object[] row, int index) {
            row[row.length - 1] = new Integer(index);
         }

         private final int getFlags(Object row[]) {
            return ((Integer) row[row.length - 1]).intValue();
         }

         // remove everything before the given row and shift the rest to the start
         private final void trimLines(int firstKept) {
            synchronized (monitor) {
               AppContext.log(StringLookup.get(31724));
               {
                  int removedHeight = cellMetrics[0][firstKept];
                  int removedCells = cellMetrics[1][firstKept];
                  toggledIds = new Hashtable();
                  variantImages = new Hashtable();
                  delayDeadlines = new Hashtable();
                  resolver = new Stream(context);

                  int dest = 0;
                  for (int ii = 0; ii < removedCells; ii++) {
                     if (labels[ii] == CodeViewPanel.textFieldMarker || labels[ii] == CodeViewPanel.buttonMarker) {
                        forgetItem(CodeViewPanel.colorToInt(colors[ii]));
                     }
                  }
                  for (int ii = removedCells; ii <= cellCount; ii++) {
                     labels[dest] = labels[ii];
                     flags[dest] = flags[ii];
                     fonts[dest] = fonts[ii];
                     colors[dest] = colors[ii];
                     cellXOffsets[dest] = cellXOffsets[ii];
                     styleIds[dest] = styleIds[ii];
                     cellFlags[dest] = cellFlags[ii];
                     dest++;
                  }
                  dest = 0;
                  for (int ii = firstKept; ii <= lastLine; ii++) {
                     alignments[dest] = alignments[ii];
                     cellMetrics[0][dest] = cellMetrics[0][ii] - removedHeight;
                     cellMetrics[1][dest] = cellMetrics[1][ii] - removedCells;
                     cellMetrics[2][dest] = cellMetrics[2][ii];
                     cellMetrics[3][dest] = cellMetrics[3][ii];
                     cellMetrics[4][dest] = cellMetrics[4][ii];
                     cellMetrics[5][dest] = cellMetrics[5][ii];
                     cellMetrics[6][dest] = cellMetrics[6][ii];
                     lineDescents[dest] = lineDescents[ii];
                     dest++;
                  }
                  cellCount -= removedCells;
                  lastLine -= firstKept;
                  flushedCount -= removedCells;
                  if (flushedCount < 0) {
                     flushedCount = 0;
                  }
                  trimBuffer();
                  // move scroll position
                  setScroll(scrollOffset - removedHeight);
                  revealedEnd -= removedHeight;
                  if (CodeViewPanel.this.scrollAnimating) {
                     scrollPosition -= removedHeight;
                  }
                  scrollSource.setValues(scrollOffset, Board.this.viewHeight, 0, getTotalHeight());
                  scrollSource.setValue(scrollSource.getValue());
                  AppContext.log(StringLookup.get(31759));
                  if (columnEntries.size() > lastLine) {
                     relayout(true);
                  }
               }
            }
         }

         public int getScroll() {
            return scrollOffset;
         }

         public void setScroll(int offset) {
            if (CodeViewPanel.this.autoRepaint == false) {
               return;
            }
            int visibleHeight = Board.this.viewHeight;
            if (visibleHeight < 0) {
               visibleHeight = 0;
            }
            scrollOffset = offset;
            // bounds check
            if (scrollOffset + visibleHeight >= getTotalHeight()) {
               scrollOffset = getTotalHeight() - visibleHeight;
            }
            if (scrollOffset < 0) {
               scrollOffset = 0;
            }
         }


         public int getMaxWidth() {
            int maxWidth = 0;
            for (int ii = 0; ii <= lastLine; ii++) {
               int lineEnd = cellMetrics[2][ii];
               if (maxWidth < lineEnd) {
                  maxWidth = lineEnd;
               }
            }
            return maxWidth;
         }

         public void activate() {
            this.changed = true;
         }

         public void deactivate() {
            this.changed = false;
         }

         public void setExpanded(boolean expanded) {
            this.changed = expanded;
         }

         public int getCount() {
            return lastLine;
         }

         public int getSelectedIndex() {
            return caretCell;
         }

         public int getTotalHeight() {
            return cellMetrics[0][lastLine] + 6 + (CodeViewPanel.this.inverted ? 10 : 0);
         }

         private final void reset() {
            clearRows();
            this.changed = false;
            this.alignments[0] = 0;
            cellMetrics = new int[7][cellMetrics[0].length];
            cellMetrics[1][1] = -1;
            cellMetrics[0][0] = 2;
            this.cellXOffsets[0] = CodeViewPanel.this.horizontalPadding;
            this.currentLineHeight = 0;
            this.pendingDescent = 0;
            this.revealedEnd = 0;
            this.cellCount = 0;
            this.flushedCount = 0;
            this.lastLine = 0;
            this.alignment = 0;
            this.groupStartLine = -1;
         }

         // lays all rows out again when the size changed or when forced
         public void relayout(boolean clipHidden) {
            synchronized (monitor) {
               CodeViewPanel.this.layoutPending = true;
               autoRefresh = true;
               int oldCellCount = cellCount;
               Dimension d = Board.this.getSize();
               if (d.width - CodeViewPanel.this.reservedWidth != layoutWidth || d.height != viewHeight || clipHidden) {
                  int oldRevealedEnd = revealedEnd;
                  layoutWidth = d.width - CodeViewPanel.this.reservedWidth;
                  viewHeight = d.height;
                  int oldMetrics[][] = cellMetrics;
                  int oldLastLine = lastLine;
                  reset();
                  int line = 0;
                  int budget[] = new int[] { 1 };
                  for (int r = 0; r < oldCellCount; r++) {
                        line = findRow(oldMetrics, oldLastLine, line, r);
                        appendText(labels[r], fonts[r], (colors[r]), styleIds[r], cellFlags[r], flags[r], budget);
                  }
                  CodeViewPanel.this.currentLineId = 0;
                  int totalHeight = getTotalHeight();
                  revealedEnd = oldRevealedEnd > totalHeight ? totalHeight : oldRevealedEnd;
                  // adjust line position to current bounds
                  setScroll(getScroll());
               }
               CodeViewPanel.this.propertyChanges.firePropertyChange(StringLookup.get(3603), Boolean.FALSE, Boolean.TRUE);
               autoRefresh = false;
            }
            Board.this.repaint();
         }

         private final int findRow(int[][] metrics, int lastIndex, int line, int cell) {
            while (line < lastIndex &&
                  cell > metrics[1][line + 1]) {
               line++;
            }
            CodeViewPanel.this.currentLineId = metrics[3][line];
            return line;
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
               int bottom = cellMetrics[0][row] - scrollOffset;
               int padding = cellMetrics[5][row];
               if (y <= bottom && y >= bottom - padding) {
                  break;
               }
            }
            if (cellMetrics[1].length <= row) {
               for (int n = 0; n < cellCount; n++) {
                  count += labels[n] == null ? 1 : labels[n].length();
               }
               return count;
            }
            if (preferAbove && cellXOffsets[cellMetrics[1][row]] >= x) {
               row--;
            }
            int first = cellMetrics[1][row];
            int last = cellMetrics[1].length <= row ? cellCount : cellMetrics[1][row + 1] - 1;
            if (last < 0) {
               last = cellCount;
            }
            int cell;
            for (cell = 0; cell < first; cell++) {
               count += labels[cell] == null ? 1 : labels[cell].length();
            }
            for (; x > cellXOffsets[cell + 1] && cell < last; cell++) {
               count += labels[cell] == null ? 1 : labels[cell].length();
            }
            Font font = fonts[cell];
            if (font != null) {
               if (cell <= last && labels[cell] != null) {
                  FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                  int position = cellXOffsets[cell];
                  int n = 0;
                  for (; n < labels[cell].length() && position < x; position = cellXOffsets[cell]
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
               CodeViewPanel.this.selectedIndex = -1;
            }
            if (CodeViewPanel.this.compactMode) {
               return false;
            }
            int row = this.lastLine;
            if (!shiftDown && !altDown) {
               try {
                  for (int n = CodeViewPanel.this.regions.size() - 1; n >= 0; n--) {
                     Rectangle rectangle = (Rectangle) CodeViewPanel.this.regions.elementAt(n);
                     if (rectangle instanceof GridCell) {
                        GridCell area = (GridCell) rectangle;
                        String target = area.getLabel();
                        if (target != null && !AppContext.isBlank(target)
                              && rectangle.inside(CodeViewPanel.this.mouseX, CodeViewPanel.this.mouseY)) {
                           if (target.charAt(0) != '\u657a') {
                              target = '\u657a' + target;
                           }
                           activateLink(clicked, shiftDown, controlDown, altDown, area.getColumnSpan(), area.getRowSpan(),
                                 target, pressed, area.selected != pressed);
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
               if (CodeViewPanel.this.dirty
                     && (CodeViewPanel.this.paintedMarkBounds != null && CodeViewPanel.this.paintedMarkBounds.contains(x, y))) {
                  CodeViewPanel.this.context.runCommand(CodeViewPanel.this.markCommand, StringLookup.get(31392));
                  CodeViewPanel.this.context.report(StringLookup.get(19523) + AppContext.separator + CodeViewPanel.this.markCommand);
                  return true;
               }
               if (CodeViewPanel.this.pressListener != null) {
                  CodeViewPanel.this.pressListener.actionPerformed(clicked ? CodeViewPanel.this.leftPressEvent : CodeViewPanel.this.otherPressEvent);
               }
               CodeViewPanel.this.dragging = Board.this.autoRepaint;
            }
            return false;
         }

         private final boolean clickLinkArea(boolean clicked, boolean altDown, boolean shiftDown, boolean controlDown) {
            for (int n = CodeViewPanel.this.regions.size() - 1; n >= 0; n--) {
               Rectangle rectangle = (Rectangle) CodeViewPanel.this.regions.elementAt(n);
               if (rectangle.inside(CodeViewPanel.this.mouseX, CodeViewPanel.this.mouseY) && rectangle instanceof GridCell) {
                  GridCell area = (GridCell) rectangle;
                  if (area.isFixed()) {
                     String target = area.getLabel();
                     if (target != null) {
                        runCommand(clicked, target.hashCode(), '\u657a' + target, altDown, shiftDown, controlDown);
                        return true;
                     }
                  }
               }
            }
            return false;
         }

         private final boolean clickRow(int row, int x, boolean clicked, boolean shiftDown, boolean controlDown, boolean altDown) {
            if (row <= lastLine) {
               int first = cellMetrics[1][row];
               int last;
               if (row < lastLine) {
                  last = cellMetrics[1][row + 1] - 1;
               } else {
                  last = cellCount;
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
                        if (text == CodeViewPanel.checkboxMarker) {
                           selectRow(CodeViewPanel.colorToInt(colors[cell]), cellFlags[cell], false);
                           return true;
                        }
                        if (text == CodeViewPanel.buttonMarker) {
                           ActionButton2 widget = Board.this.getButton(CodeViewPanel.colorToInt(colors[cell]));
                           if (widget != null && widget.isVisible() && widget.isEnabled()) {
                              String command = widget.getCommand();
                              if (command != null) {
                                 runCommand(clicked, cell, '\u657a' + command, altDown, shiftDown, controlDown);
                              }
                           }
                           return true;
                        }
                        if (text == CodeViewPanel.textFieldMarker) {
                           focusRow(CodeViewPanel.colorToInt(colors[cell]));
                           CodeViewPanel.this.canvas.requestFocus();
                           return true;
                        }
                        if (text == CodeViewPanel.choiceMarker) {
                           ChoiceWidget component = Board.this.getFormEntry(CodeViewPanel.colorToInt(colors[cell]));
                           int top = cellMetrics[0][row] - scrollOffset;
                           component.click(row, x, cellStart(row, cell), top, clicked, shiftDown, controlDown, altDown,
                                 CodeViewPanel.this);
                           return true;
                        }
                     }
                     // labels starting with '\u657a' are links
                     boolean isLink = text.length() > 0 && text.charAt(0) == '\u657a';
                     if (!clicked && shiftDown) {
                        if (buffer != null && buffer.length() > 0) {
                           String selection = getSegment(cell);
                           if (CodeViewPanel.this.actionListener != null) {
                              CodeViewPanel.this.actionListener.actionPerformed(
                                    new ActionEvent(CodeViewPanel.this.eventSource, 0, StringLookup.get(3141) + selection, 0));
                           }
                           if (!(CodeViewPanel.this.actionListener instanceof TextActionHandler) && CodeViewPanel.this.context != null) {
                              CodeViewPanel.this.context.processText(selection);
                           }
                        }
                        return true;
                     }
                     if (isLink && CodeViewPanel.this.context != null) {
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
            if (x < cellStart(row, first)) {
               first = last + 1;
            }
            for (; first < last && (cellStart(row, first) > x || cellStart(row, first + 1) <= x); first++) {}
            if (first == last && x > cellEnd(row, last)) {
               first = last + 1;
            }
            return first;
         }

         private final void activateLink(boolean clicked, boolean shiftDown, boolean controlDown, boolean altDown, int index,
               int styleIndex, String target, boolean pressed, boolean follow) {
            boolean expanded = false;
            boolean substitute = false;
            Integer styleKey = null;
            if (follow && styleIndex >= 0) {
               short styleId = styleIds[styleIndex];
               if (styleId != 0) {
                  styleKey = new Integer(styleId);
                  PropertyImage entry = (PropertyImage) this.variantImages.get(styleKey);
                  if (entry != null) {
                     boolean toggleable = isToggleable(entry);
                     substitute = entry.hasProperty(StringLookup.get(31697));
                     boolean containsKey = toggledIds.containsKey(styleKey);
                     expanded = containsKey;
                     if (toggleable) {
                        toggleEntry(styleKey, containsKey);
                     }
                  }
               }
            }
            CodeViewPanel.this.linkPressed = pressed;
            if (expanded) {
               return;
            }
            if (substitute && styleKey != null) {
               target = CodeViewPanel.replaceAll(CodeViewPanel.replaceAll(target, StringLookup.get(31709), styleKey.toString()),
                     StringLookup.get(31716), "" + CodeViewPanel.this.currentRegionId);
            }
            if (follow) {
               runCommand(clicked, index, target, altDown, shiftDown, controlDown);
            }
            if (styleKey != null) {
               byIndex.put(new Integer(CodeViewPanel.this.layerIndex), styleKey);
            }
         }

         public void toggleEntry(Integer key, boolean remove) {
            if (remove) {
               toggledIds.remove(key);
            } else {
               toggledIds.put(key, key);
            }
         }

         private final boolean isToggleable(PropertyImage entry) {
            return entry == null || !entry.hasProperty(StringLookup.get(31683));
         }

         private final boolean hasMarker(PropertyImage entry) {
            return entry.hasProperty(StringLookup.get(31671));
         }

			/**
			 * Carries out the command attached to a cell.
			 */
			private final void runCommand(boolean preferAlt, int index,
					String command, boolean altDown, boolean shiftDown, boolean controlDown) {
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
						if (!dispatchAction(decoded, altDown,
								shiftDown, controlDown)) {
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
						context.invoke(target);
					} else if (decoded.length() > 0) {
						// Text without either known prefix gets the first prefix added before it
						// is opened.
						if (!decoded.startsWith(StringLookup.get(6164))
								&& !decoded.startsWith(StringLookup.get(20807))) {
							decoded = StringLookup.get(6164) + decoded;
						}
						context.runCommand(decoded, StringLookup.get(31392));
						context.report(StringLookup.get(19523)
								+ AppContext.separator + decoded);
					}
				}

				// These kind checks run on the raw command, after the text has been handled, and
				// are independent of one another.
				if (closesFrame(command)) {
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
				if (restoresFrame(command)) {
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
						kind = checkboxMarker;
					} else if (tag.startsWith(StringLookup.get(31590))) {
						index = Integer
								.parseInt(tag.substring(StringLookup
										.get(31590)
										.length()));
						kind = textFieldMarker;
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
							if (kind == checkboxMarker) {
								selectRow(index, cellFlags[cell], false);
								return true;
							} else if (kind == textFieldMarker) {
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
			private final void focusRow(int index) {
				CodeViewPanel.this.selectedIndex = index;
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
					int key = (Integer) enumeration.nextElement();
					if (key > current) {
						// This keeps the smallest key greater than the current index. For keys {2,
						// 5, 9} and current 5, next becomes 9.
						next = next == -1 || next > key ? key : next;
					}
					first = first == -1 || first > key ? key : first;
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
					int key = (Integer) enumeration.nextElement();
					if (key < current) {
						// Starting from -1 with Math.max is only correct because keys are taken to
						// be non-negative. A negative key would never be chosen.
						prev = Math.max(prev, key);
					}
					last = Math.max(last, key);
				}

				// Proceed to prior key, or with the largest key if none exists.
				focusRow(prev < 0 ? last : prev);
			}

			/**
			 * Start position of a cell plus its width, relative to the
			 * line's own position.
			 */
			private final int cellLeft(int row, int cell) {
				int base = cellXOffsets[cell];
				return cellStart(row, cell)
						+ cellMetrics[2][row] - base;
			}

			/**
			 * Column offset of a line plus the aligned offset of the row.
			 */
			private final int cellStart(int row, int cell) {
				return itemX(cell, row)
						+ alignedOffset(row, cell);
			}

			/**
			 * Tests whether the given line is the first one of the row.
			 */
			private final boolean isLineStart(int cell, int line) {
				// A line starts a row when the row's first line index, in table 1, equals that
				// line.
				return cellMetrics[1][line] == cell;
			}

			/**
			 * Tests whether the given line is the last one of the row.
			 */
			private final boolean isLineEnd(int cell, int line) {
				// The last row always ends at the current line.
				if (cell >= cellCount - 1) {
					return true;
				} else if (line == lastLine) {
					return false;
				} else {
					// The line ends the row when the next line's start entry does not go past the
					// following row.
					return cellMetrics[1][line + 1] <= (cell + 1);
				}
			}

			/**
			 * <p>
			 * Returns the relative position (0 to 1000) of a line within its
			 * row.
			 * </p>
			 */
			private final int progressAt(int row, int cell) {
				int start = cellMetrics[1][row];
				int end = cellCount;
				if (row < lastLine) {
					end = cellMetrics[1][row + 1];
				}

				// Recount the positions when the row changes.
				if (cachedRow != row) {
					cachedRow = row;
					progressSteps = 0;
					for (int k = start; k < end; k++) {
						progressBuckets[k - start] = progressSteps;
						if (labels[k] != null
								&& labels[k].endsWith(StringLookup.get(3141))
								&& k < end - 1) {
							// A separator on the row's final line does not add a step, so the last
							// step reaches 1000.
							progressSteps++;
						}
					}
				}
				if (progressSteps > 0 && cell >= start && cell < end) {
					// Example: with 4 steps, a line in bucket 2 returns 1000 * 2 / 4 = 500.
					return (1000 * progressBuckets[cell - start] / progressSteps);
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
			private final int alignedOffset(int row, int cell) {
				int width = columnWidth(cellMetrics[4][row]);
				try {
					switch (alignments[row]) {
					case 0: // Left
						return 0;
					case 1: // Right
						int offset = width - cellMetrics[2][row]
								- CodeViewPanel.this.horizontalPadding;
						if (hasFlag(cell, 2)) {
							// For wrapped lines the right-aligned offset is clamped at 0 so text
							// does not start left of the cell.
							return offset < 0 ? 0 : offset;
						} else {
							return offset;
						}
					case 2: // Center
						// Example: width 100, text 40 and padding 10 give (100 - 40 + 10) / 2 - 10 =
						// 25.
						return (width - cellMetrics[2][row] + CodeViewPanel.this.horizontalPadding) / 2
								- CodeViewPanel.this.horizontalPadding;
					case 3:
						// This spreads the free space in proportion to progress. Free space 50 at
						// progress 500 gives 25.
						return (width
								- cellMetrics[2][row] - CodeViewPanel.this.horizontalPadding)
								* progressAt(row, cell)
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
					int entryId, int x, int y, boolean checked) {
				// The alpha is restored in finally only when it was lowered, which happens only
				// for a disabled cell.
				float oldAlpha = AppContext.getAlpha(graphics);
				boolean enabled = false;
				try {
					Cell cell = getEntryAt(entryId);
					if (cell != null) {
						enabled = cell.isEnabled();
						if (!enabled) {
							AppContext.setAlpha(graphics, 0.5F);
						}
						String label;
						if (checked) {
							label = cell.checkedImage();
						} else {
							label = cell.uncheckedImage();
						}
						if (label != null) {
							PropertyImage image = context
									.getImage(StringLookup.get(1600)
											+ label, Board.this);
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
							checkboxTopColor, checkboxBottomColor);
					graphics.setColor(checkboxBorderColor);
					graphics.drawRect(x, y, 12, 12);
					if (checked) {
						graphics.setColor(checkMarkColor);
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
			private final int spanWidth(int row, int cell, boolean flag) {
				int end;
				if (isLineEnd(cell, row) && flag) {
					end = columnWidth(cellMetrics[4][row]);
				} else {
					end = cellEnd(row, cell);
				}
				return end - cellXOffsets[cell];
			}

			/**
			 * <p>
			 * Returns the row's width if the next row starts right after this
			 * line; otherwise the position of the next line.
			 * </p>
			 */
			private final int cellEnd(int row, int cell) {
				return cellMetrics[1][row + 1] == cell + 1 ? cellMetrics[2][row]
						: cellXOffsets[cell + 1];
			}

			/**
			 * <p>
			 * Fills the selection background behind a cell.
			 * </p>
			 */
			private final void fillSelection(int row, int cell, int spare) {
				int width = cellEnd(row, cell)
						- itemX(cell, row);
				int height = cellMetrics[5][row];
				bufferGraphics.setColor(selectedBackground);
				// The fill starts one pixel above the text height and is one pixel larger on each
				// side.
				bufferGraphics.fillRect(itemX(cell, row),
						cellMetrics[0][row] - scrollOffset
								- (height + 1),
						width + 1, height + 1);
			}

			/**
			 * Scrolls the panel so that the anchored line becomes visible.
			 */
			public void keepVisible() {
				int anchor = caretCell;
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
									- scrollOffset;
							if (offset < cellMetrics[5][row - 1]) {
								CodeViewPanel.this
										.scrollTo(cellMetrics[0][row - 1]
												- (cellMetrics[5][row - 1] << 1)
												+ 1);
								// This flag records that a scroll was requested.
								Board.this.repaintAgain = true;
							} else if (offset > size.height
									- cellMetrics[5][row - 1]) {
								CodeViewPanel.this
										.scrollTo(cellMetrics[0][row - 1]
												+ cellMetrics[5][row - 1]
												- size.height);
								Board.this.repaintAgain = true;
							}
							// This exits the loop, since the increment then makes row equal to
							// MAX_VALUE. Adding one more would overflow.
							row = Integer.MAX_VALUE - 1; // exit
						}
					}
				}
			}

            /**
             * Paints one frame of the laid-out cells into the off-screen buffer and copies it to
             * graphics. Hit regions, loaded images and region ids are collected into scratch
             * tables during the pass and swapped in as the active ones at the end. If the panel is
             * not animating, the previous buffer is shown unchanged, or nothing is shown in print
             * mode.
             */
            public void paintLines(Graphics graphics) {
                if (updater != null) {
                    updater.update();
                }
                Color baseColor = textBackground;
                Color overrideColor = null;
                if (!repaintNeeded) {
                    if (!printMode) {
                        graphics.drawImage(Board.this.buffer, 0, 0, Board.this);
                    }
                    return;
                }
                long now = System.currentTimeMillis();
                // painting stays true until the swap near the end, so other code can tell a pass
                // is under way. repaintAgain set anywhere in the pass forces another repaint() once it
                // finishes.
                painting = true;
                repaintAgain = false;
                int repaintFlag = 0;
                int relayoutFlag = 0;
                float opacity = 1f;
                loadingFrames = 0;
                // These two are the scratch halves of the double-buffered hit data. They must
                // start empty because each pass refills them from scratch before they become
                // active.
                currentPassImages.clear();
                pendingRegions.removeAllElements();
                PropertyImage[] images = new PropertyImage[2];
                // Calls queued before the board had a size are replayed once, the first time
                // viewHeight and layoutWidth are both positive.
                if (!ready && viewHeight > 0 && layoutWidth > 0) {
                    AppContext.debug(StringLookup.get(31450));
                    ready = true;
                    // deferredCalls holds flat triples of (markup String, Boolean, Boolean), so
                    // the step is 3. A length that is not a multiple of 3 would fail on the casts
                    // or the index.
                    for (int idx = 0; idx < deferredCalls.size(); idx += 3) {
                        AppContext.debug(StringLookup.get(31450) + idx);
                        renderMarkup((String) deferredCalls.elementAt(idx), ((Boolean) deferredCalls.elementAt(idx + 1)).booleanValue(),
                                ((Boolean) deferredCalls.elementAt(idx + 2)).booleanValue());
                    }
                    deferredCalls.removeAllElements();
                    AppContext.debug(StringLookup.get(31474));
                }
                if ((!printMode) || proofMode) {
                    if (backgroundName != null) {
                        // While backgroundName is set, the background image is reloaded every pass.
                        // An update to it resets the repaint backoff below.
                        backgroundImage = context.loadImage(backgroundName, Board.this);
                        if (backgroundImage.isUpdated()) {
                            mustRender = true;
                            backoffCount = 0;
                            backoffLimit = 1;
                        }
                    } else if (backoffCount < 65536) {
                        if (backoffCount++ >= backoffLimit) {
                            mustRender = true;
                            backoffLimit *= 2;
                        }
                    }
                }
                resetAnimations();
                Dimension size = getSize();
                int end = getTotalHeight();
                if (autoRefresh) {
                    repaintAgain = true;
                } else {
                    int width = size.width;
                    int height = size.height;
                    if (scrollAnimating) {
                        // Catches up on frames missed since scrollStartTime, so the scroll speed
                        // follows wall time rather than paint rate.
                        int steps = progressWidth(now - scrollStartTime, scrollFrame, CodeViewPanel.this.scrollFrames);
                        while (scrollAnimating && steps-- > 0) {
                            if (scrollFrame++ < CodeViewPanel.this.scrollFrames) {
                                scrollPosition += scrollStep;
                                // scrollPosition accumulates fractional pixels. The 0.01 nudge keeps a
                                // value like 59.9999 from truncating to 59.
                                // setScroll, not scrollTo: scrollTo is the user's scroll and ends
                                // this animation.
                                setScroll((int) (scrollPosition + 0.01f));
                            } else {
                                // After the last frame, revealedEnd marks the bottom of the view as
                                // already revealed, so the same growth is not animated again.
                                revealedEnd = getScroll() + viewHeight;
                                scrollAnimating = false;
                            }
                        }
                        repaintAgain = true;
                    } else if (end > revealedEnd) {
                        if (active && end > viewHeight) {
                            // With no animation frames, it jumps straight to the end.
                            if (CodeViewPanel.this.scrollFrames <= 0) {
                                scrollTo(end - height);
                                revealedEnd = end;
                            } else {
                                scrollAnimating = true;
                                scrollStartTime = now;
                                // The animation never starts above the first full screen. Until
                                // the content fills the view, revealedEnd is raised to viewHeight.
                                if (revealedEnd < viewHeight) {
                                    revealedEnd = viewHeight;
                                }
                                scrollPosition = revealedEnd - viewHeight;
                                // Pixels per frame. For example, end 1000, revealedEnd 400 and 40
                                // frames give 15.0 per frame, so the view moves from scrollPosition 400 -
                                // viewHeight to 1000 - viewHeight.
                                scrollStep = (double) (end - revealedEnd) / CodeViewPanel.this.scrollFrames;
                                scrollFrame = 0;
                                repaintAgain = true;
                            }
                        } else {
                            revealedEnd = end;
                        }
                    }
                    // adjusting suppresses exactly one push of the scroll range into scrollSource,
                    // then clears itself.
                    if (adjusting) {
                        adjusting = false;
                    } else {
                        scrollSource.setValues(scrollOffset, viewHeight, 0, end);
                        // Re-setting the current value makes scrollSource clamp it to the range just
                        // given.
                        scrollSource.setValue(scrollSource.getValue());
                    }
                    // A zero-size board paints nothing. This return also skips the table swap and
                    // the repaint request at the end.
                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    // The buffer is reused only while the size equals the cached width and height
                    // (bufferWidth and bufferHeight hold those). Any resize rebuilds it and
                    // invalidates the layout.
                    if ((printMode || (Board.this.buffer != null)) && ((width == bufferWidth) && (height == bufferHeight))) {
                    } else {
                        mustRender = true;
                        Board.this.buffer = null;
                        bufferGraphics = null;
                        // In print mode no buffer is made, and drawing goes straight to the
                        // caller's graphics below.
                        if (!printMode) {
                            Board.this.buffer = contentComponent.createImage(width, height);
                            bufferGraphics = (Graphics2D) Board.this.buffer.getGraphics();
                            AppContext.setAntialiasing(bufferGraphics, true);
                        }
                        bufferWidth = width;
                        bufferHeight = height;
                        Board.this.relayoutAll(true);
                    }
                    if (printMode) {
                        // In print mode, bufferGraphics is the caller's graphics. The final
                        // drawImage of buffer then has no image of its own to copy.
                        bufferGraphics = (Graphics2D) graphics;
                        if (proofMode) {
                            Board.this.paintBackground(bufferGraphics, backgroundImage, width, height);
                        }
                    } else {
                        Board.this.paintBackground(bufferGraphics, backgroundImage, width, height);
                    }
                    if (backdrop != null) {
                        backdrop.paint(graphics, 0, 0, width, height, canvas, canvas);
                    }
                    renderAnimations(bufferGraphics, width, height, canvas, currentPassImages);
                    AppContext.setTextAntialiasing(bufferGraphics, false);
                    AppContext.setFractionalMetrics(bufferGraphics, false);
                    // positions gives the first and last visible row. The loop draws from the
                    // first cell of the first row until it passes the last row.
                    int[] positions = visibleRange();
                    int row = positions[0];
                    int lastRow = positions[1];
                    int item;
                    bufferGraphics.setFont(markerFont);
                    bufferGraphics.drawString("", 0, 0);
                    Font currentFont = markerFont;
                    boolean more = true;
                    int offsetY = scrollOffset;
                    int overflowRow = -1;
                    int spanCount = 1;
                    int spanRow = -1;
                    // cellMetrics[1][r] is the index of the first cell of row r, so item starts at
                    // the first visible cell.
                    bufferedFrom = cellMetrics[1][row];
                    item = bufferedFrom;
                    int prevX = 0;
                    highlightLine(width, row);
                    // Colour changes in the cells above the visible area are replayed so the first
                    // visible cell starts with the right base colour.
                    for (int idx = 0; idx < item; idx++) {
                        baseColor = resolveColor(idx, baseColor);
                    }
                    PropertyImage cellImage = null;
                    int lastColumn = -1;
                    int lineY = 0;
                    boolean firstFlag = true;
                    Color selectColor = null;
                    // The painting starts inside a selection when the first visible cell lies
                    // between selectionStartOffset and selectionEndOffset, so fill begins at once.
                    if (selectionStartOffset < item && selectionEndOffset > item) {
                        selectColor = linkColor;
                    }
                    int groupStart = -1;
                    Color debugColor = null;
                    // groupStart is the last cell with no colour (an image or tag cell). It is
                    // reset once a coloured cell follows it by more than one position.
                    for (; item < cellCount && more; item++) {
                        if (colors[item] == null) {
                            groupStart = item;
                        } else if (item > groupStart + 1) {
                            groupStart = -1;
                        }
                        boolean styleChanged = false;
                        boolean hasUnderline = false;
                        // Reaching the first cell of the next row moves to that row. more becomes
                        // false once the row before the move was past lastRow, which ends the loop
                        // after this cell.
                        if (cellMetrics[1][row + 1] == item) {
                            more = (row <= lastRow);
                            row++;
                            styleChanged = true;
                        }
                        // Row style is looked up only on a new row, and the underline flag only
                        // when the column differs from the last one.
                        if (styleChanged || firstFlag) {
                            styleChanged = true;
                            firstFlag = false;
                            int rowColumn = cellMetrics[4][row];
                            if (lastColumn != rowColumn) {
                                lastColumn = rowColumn;
                                hasUnderline = hasStyleFlag(rowColumn, 3);
                            }
                        }
                        // Translation is applied as a delta from prevX, so the total shift always
                        // equals this cell's offset. The final translate(-prevX, 0) after the loop
                        // undoes it.
                        int offsetX = alignedOffset(row, item);
                        bufferGraphics.translate(offsetX - prevX, 0);
                        prevX = offsetX;
                        if (styleChanged) {
                            paintFrameImages(bufferGraphics, row, lastColumn);
                            highlightLine(width, row);
                            if (hasUnderline && CodeViewPanel.this.overrideColor != null) {
                                bufferGraphics.setColor(CodeViewPanel.this.overrideColor);
                                int cellX0 = columnX(lastColumn);
                                int cellW = columnWidth(lastColumn);
                                bufferGraphics.drawLine(cellX0 + 4, lineY, cellX0 + cellW - 6, lineY);
                            }
                        }
                        // Marker labels are compared by identity with ==. Each marker is its own
                        // instance from newEmptyString(), so a string with equal content does not
                        // match any of them.
                        if (labels[item] == backgroundImageEndMarker) {
                            cellImage = null;
                        }
                        // A background image set by an earlier cell (align 1) keeps being drawn
                        // behind each cell. It stops when a cell carries the backgroundImageEndMarker.
                        if (cellImage != null) {
                            int span = spanWidth(row, item, true);
                            int textOffset;
                            // At the start of a line, the image span is stretched left across the
                            // translation so the background begins at the cell edge.
                            if (isLineStart(item, row)) {
                                textOffset = -prevX;
                                span += cellXOffsets[item] + prevX;
                            } else {
                                textOffset = cellXOffsets[item];
                            }
                            drawImage(bufferGraphics, cellImage, textOffset + columnX(cellMetrics[4][row]), span, cellMetrics[0][row] - offsetY, cellMetrics[5][row]);
                        }
                        short styleId = styleIds[item];
                        short colorFlags = cellFlags[item];
                        // checkboxMarker cells draw their own marker, so they are not treated as
                        // bit-flagged text.
                        boolean bitSet = Board.this.isBitSet(colorFlags) && (labels[item] != checkboxMarker);
                        if (bitSet) {
                            fillSelection(row, item, width);
                        }
                        if (labels[item] == textFieldMarker) {
                            paintInputField(bufferGraphics, colorToInt(colors[item]), itemX(item, row), cellMetrics[0][row] - offsetY, cellMetrics[5][row], fonts[item]);
                        } else if (labels[item] == choiceMarker) {
                            ChoiceWidget choice = Board.this.getFormEntry(colorToInt(colors[item]));
                            if (choice != null) {
                                choice.paint(bufferGraphics, itemX(item, row), cellMetrics[0][row] - offsetY, cellMetrics[5][row], fonts[item]);
                            }
                        } else if (labels[item] == emptyCellMarker) {
                        } else if (labels[item] == lineBudgetMarker) {
                            // The next spanCount rows from spanRow form a run. The overflow mark
                            // is drawn only on its last row (spanRow + spanCount - 1).
                            spanCount = colorToInt(colors[item]);
                            spanRow = row;
                        } else if (labels[item] == baseColorMarker || labels[item] == baseColorResetMarker) {
                            baseColor = resolveColor(item, baseColor);
                        } else if (labels[item] == alphaQuarterMarker || labels[item] == alphaHalfMarker || labels[item] == alphaThreeQuartersMarker || labels[item] == alphaFullMarker) {
                            // Opacity set here applies to all later cells until another opacity
                            // cell changes it.
                            opacity = applyAlpha(labels[item]);
                        } else if (labels[item] == alphaSlotMarker) {
                            Slot slot = Board.this.getSlot(colorToInt(colors[item]));
                            if (slot != null) {
                                if (slot.scale >= 0) {
                                    opacity = setAlpha(slot.scale);
                                }
                            }
                        } else if (labels[item] == roundedBoxStartMarker) {
                            paintRoundedBox(row, offsetY, item, prevX);
                        } else if (colors[item] == skinBoxStartColor) {
                            overrideColor = paintSkinBox(labels[item], row, offsetY, item, groupStart, prevX, pendingRegions, baseColor);
                        } else if (labels[item] == skinBoxEndMarker) {
                            overrideColor = null;
                        } else if (labels[item] == embeddedItemMarker) {
                            paintAnimation(width, height, row, offsetY, item);
                        } else if (labels[item] == buttonMarker) {
                            paintButton(row, offsetY, item, groupStart, prevX);
                        } else if (labels[item] == titleBarMarker) {
                            paintTitleBar(row, offsetY, item);
                        } else if (labels[item] == chartBarMarker) {
                            paintChartBar(row, offsetY, item);
                        } else if (labels[item] == checkboxMarker) {
                            drawCheckbox(bufferGraphics, colorToInt(colors[item]), itemX(item, row), cellMetrics[0][row] - offsetY - lineDescents[row] - 13, Board.this.isBitSet(colorFlags));
                        } else if (colors[item] == null) {
                            // A colourless cell with this prefix only sets the underline y used at
                            // the next row change. continue skips the rest, including the debug
                            // overlay.
                            if (labels[item].startsWith(StringLookup.get(30906))) {
                                lineY = cellMetrics[0][row] - offsetY - cellMetrics[5][row] - 1;
                                continue;
                            } else {
                                images = resolveImages(labels[item], styleId, images);
                                PropertyImage primary = images[0];
                                PropertyImage secondary = images[1];
                                GridCell cell = null;
                                if (primary != null) {
                                    int rowAscent = lineHeight(row);
                                    int align = primary.getInt(StringLookup.get(31484));
                                    boolean isDisabled = primary.getBooleanOr(StringLookup.get(31492), false);
                                    // align 1 makes this image the background for following cells,
                                    // -1 clears it, and any other value keeps the current one.
                                    cellImage = align == 1 ? primary : align == -1 ? null : cellImage;
                                    if (align != 1) {
                                        int padX = 0;
                                        int padY = 0;
                                        boolean hotspotHovered = false;
                                        // For a selected hotspot, the secondary image is drawn in
                                        // place of the primary. While linkPressed is set the image is also
                                        // shifted by 3 and 2 pixels, unless it is disabled.
                                        if (styleId > 0 && CodeViewPanel.this.isHotspotHovered(styleId)) {
                                            hotspotHovered = true;
                                            if (linkPressed && !isDisabled) {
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
                                        boolean hasTile = primary.getIntOr(StringLookup.get(2481), -1) >= 0;
                                        int availableWidth = columnWidth(columnOf(row));
                                        Dimension cellSize = measureImage(primary, CodeViewPanel.this, availableWidth);
                                        int cellWidth = cellSize.width;
                                        int cellHeight = cellSize.height;
                                        Dimension imageSize = measureImageSize(primary, CodeViewPanel.this, availableWidth);
                                        int imageWidth = imageSize.width;
                                        int imageHeight = imageSize.height;
                                        int baseY = cellMetrics[0][row] - offsetY;
                                        int labelY;
                                        if (primary.hasProperty(StringLookup.get(19705))) {
                                            labelY = baseY - (imageHeight + this.lineDescents[row]);
                                        } else if (primary.hasProperty(StringLookup.get(31499))) {
                                            labelY = baseY - rowAscent;
                                        } else {
                                            labelY = baseY - (rowAscent + imageHeight + 1) / 2;
                                        }
                                        // An image wider than the gap to the next cell on the same
                                        // line, with 2 px allowed, or taller than the row ascent,
                                        // sets relayoutFlag. That forces a layout pass once
                                        // painting ends.
                                        if (item < (cellCount - 1)) {
                                            if (!(isLineEnd(item, row))) {
                                                if (itemX(item, row) + cellWidth > itemX(item + 1, row) + 2) {
                                                    relayoutFlag = 1;
                                                }
                                            }
                                        }
                                        if (rowAscent < cellHeight - 1) {
                                            relayoutFlag = 1;
                                        }
                                        String labelText = getExtra(item);
                                        if (secondary != null || labelText != null) {
                                            int labelWidth = primary.getWidthFor(CodeViewPanel.this, availableWidth);
                                            int labelHeight = primary.getScaledHeight(CodeViewPanel.this);
                                            int centerX = (imageWidth - labelWidth) / 2;
                                            int centerY = imageHeight - labelHeight;
                                            String valign = primary.getString(StringLookup.get(31504));
                                            if (valign != null) {
                                                if (StringLookup.get(31516).equals(valign)) {
                                                    centerY = 0;
                                                } else if (StringLookup.get(30407).equals(valign)) {
                                                    centerY = centerY / 2;
                                                }
                                            }
                                            int padLeft = primary.getInt(StringLookup.get(3238)) + primary.getIntOr(StringLookup.get(31430), centerX);
                                            int padTop = primary.getInt(StringLookup.get(3124)) + primary.getIntOr(StringLookup.get(31437), centerY);
                                            int imageX = itemX(item, row) + prevX + padLeft;
                                            cell = new GridCell(imageX, labelY + padTop, labelWidth, labelHeight, item, groupStart, true);
                                            cell.setLabel(labelText);
                                            cell.setColumnIndex(row);
                                            // pendingRegionIds stays parallel to pendingRegions: slot i holds
                                            // the id of region i. The mask turns the short into
                                            // 0..65535, so an id of -1 is stored as 65535.
                                            pendingRegionIds[pendingRegions.size()] = styleId & 0xFFFF;
                                            pendingRegions.addElement(cell);
                                        }
                                        if (primary != null && !isDelayed(primary, item)) {
                                            try {
                                                int srcX = primary.getIntOr(StringLookup.get(31520), -1);
                                                int srcY = primary.getIntOr(StringLookup.get(31526), -1);
                                                int srcW = primary.getIntOr(StringLookup.get(31532), -1);
                                                int srcH = primary.getIntOr(StringLookup.get(31538), -1);
                                                int shadowSize = primary.getInt(StringLookup.get(6886));
                                                int shadowDx = primary.getInt(StringLookup.get(31544));
                                                int shadowDy = primary.getInt(StringLookup.get(31554));
                                                // Alpha is stored as 0..255 with 255 as the default,
                                                // so missing means opaque. 128 gives about 0.5,
                                                // which is then multiplied by the current opacity.
                                                float alphaF = primary.getIntOr(StringLookup.get(31561), 255) / 255f;
                                                Color shade = Color.black;
                                                Color hoverShade = Color.black;
                                                if (shadowSize > 0) {
                                                    String shadeSpec = primary.getString(StringLookup.get(31569));
                                                    if (shadeSpec != null) {
                                                        shade = parseColor(shadeSpec);
                                                        hoverShade = shade;
                                                    }
                                                    String hoverShadeSpec = primary.getString(StringLookup.get(31579));
                                                    if (hoverShadeSpec != null) {
                                                        hoverShade = parseColor(hoverShadeSpec);
                                                    }
                                                }
                                                // A selected hotspot uses the second shadow colour,
                                                // which falls back to the first when only one is
                                                // given.
                                                if (hotspotHovered) {
                                                    shade = hoverShade;
                                                }
                                                if (alphaF < 1) {
                                                    AppContext.setAlpha(bufferGraphics, alphaF * opacity);
                                                }
                                                int boxX = itemX(item, row) + textX;
                                                int boxY = labelY + textY;
                                                boolean flagged = hasFlag(item, 2);
                                                // An overflowing cell is shown as a single mark per
                                                // row. overflowRow records the row where it was drawn,
                                                // and later flagged cells on that row draw nothing.
                                                if (!flagged || overflowRow != row) {
                                                    if (flagged && cellEnd(row, item) > (columnWidth(cellMetrics[4][row]) - bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665))) && spanRow + spanCount - 1 == row) {
                                                        int cellX = itemX(item, row);
                                                        int baseline = cellMetrics[0][row] - offsetY - lineDescents[row];
                                                        if (hasFlag(item, 1)) {
                                                            int stringWidth = bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665));
                                                            drawContrastText(bufferGraphics, bufferGraphics.getColor(), StringLookup.get(8665), cellX, baseline, false, stringWidth);
                                                        }
                                                        bufferGraphics.drawString(StringLookup.get(8665), cellX, baseline);
                                                        overflowRow = row;
                                                    } else {
                                                        if (shadowSize > 0 || shadowDy > 0) {
                                                            drawShadowedBox(CodeViewPanel.this, bufferGraphics, boxX, boxY, primary, shadowSize, shadowDx, shadowDy, shade, getBackgroundColor() == null ? Color.lightGray : getBackgroundColor(), imageSize);
                                                        }
                                                        PropertyImage tile = resolver.resolve(primary, item);
                                                        if (hasTile) {
                                                            if (!drawSquare(bufferGraphics, tile.getDisplayImage(), boxX, boxY, imageSize.width, Board.this)) {
                                                                // If the image is not ready yet, the secondary image
                                                                // is drawn instead. This happens only when the image
                                                                // was not among those drawn in the last completed
                                                                // pass (lastPassImages).
                                                                if ((secondary != null) && (tile.isLoaded() && (lastPassImages.get(tile.getDisplayImage()) != tile.getDisplayImage()))) {
                                                                    drawSquare(bufferGraphics, secondary.getDisplayImage(), boxX, boxY, imageSize.width, Board.this);
                                                                }
                                                            }
                                                            if (debugOutlines) {
                                                                bufferGraphics.setColor(Color.YELLOW);
                                                                bufferGraphics.drawRect(boxX, boxY, imageSize.width, imageSize.height);
                                                            }
                                                        } else if ((srcX & srcY & srcW & srcH) != -1) {
                                                            int offX = srcX == -1 ? 0 : srcX;
                                                            int offY = srcY == -1 ? 0 : srcY;
                                                            int tileW = srcW == -1 ? imageSize.width - offX : srcW;
                                                            int tileH = srcH == -1 ? imageSize.height - offY : srcH;
                                                            int dx2 = boxX + tileW;
                                                            int dy2 = boxY + tileH;
                                                            if (!bufferGraphics.drawImage(tile.getDisplayImage(), boxX, boxY, dx2, dy2, offX, offY, offX + tileW, offY + tileH, Board.this)) {
                                                                if (secondary != null) {
                                                                    if ((lastPassImages.get(tile.getDisplayImage()) != tile.getDisplayImage())) {
                                                                        bufferGraphics.drawImage(secondary.getDisplayImage(), boxX, boxY, dx2, dy2, offX, offY, offX + tileW, offY + tileH, Board.this);
                                                                    }
                                                                }
                                                            }
                                                            if (debugOutlines) {
                                                                bufferGraphics.setColor(Color.GREEN);
                                                                bufferGraphics.drawRect(boxX, boxY, tileW, tileH);
                                                            }
                                                        } else {
                                                            if (!tile.drawScaled(bufferGraphics, boxX, boxY, imageWidth, imageHeight, Board.this)) {
                                                                if (secondary != null) {
                                                                    if ((lastPassImages.get(tile.getDisplayImage()) != tile.getDisplayImage())) {
                                                                        secondary.drawScaled(bufferGraphics, boxX, boxY, imageWidth, imageHeight, Board.this);
                                                                    }
                                                                }
                                                            }
                                                            if (debugOutlines) {
                                                                bufferGraphics.setColor(Color.BLUE);
                                                                bufferGraphics.drawRect(boxX, boxY, imageWidth, imageHeight);
                                                            }
                                                        }
                                                        // Resets alpha to the frame opacity, which undoes
                                                        // the per-image alpha set above.
                                                        if (alphaF < 1) {
                                                            AppContext.setAlpha(bufferGraphics, opacity);
                                                        }
                                                        // Loaded images are recorded so the next pass knows
                                                        // they were drawn. The secondary image gets "" as
                                                        // its value, so a lookup against its own image fails
                                                        // and it is not treated as drawn.
                                                        if (tile.isLoaded()) {
                                                            currentPassImages.put(tile.getDisplayImage(), tile.getDisplayImage());
                                                        }
                                                        if (secondary != null) {
                                                            if (!currentPassImages.containsKey(secondary.getDisplayImage()) && secondary.isLoaded()) {
                                                                currentPassImages.put(secondary.getDisplayImage(), "");
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                if (AppContext.debug) {
                                                    e.printStackTrace();
                                                }
                                                AppContext.reportError(e);
                                            }
                                        }
                                    }
                                }
                                outlineHotspot(prevX, cell);
                            }
                        } else {
                            if (fonts[item] == null) {
                                drawRule(row, offsetY, item);
                            } else {
                                // Bit-flagged text is drawn in selectedTextColor. Otherwise a colour from
                                // a tagged-text cell, if any, overrides the cell's own colour.
                                Color paintColor = bitSet ? CodeViewPanel.this.selectedTextColor : (overrideColor == null ? colors[item] : overrideColor);
                                bufferGraphics.setColor(paintColor);
                                // The font is switched only when the Font instance changes.
                                // Identity is enough because fonts come from the cell table.
                                if (currentFont != fonts[item]) {
                                    bufferGraphics.setFont(markerFont);
                                    bufferGraphics.drawString("", 0, 0);
                                    currentFont = fonts[item];
                                    bufferGraphics.setFont(currentFont);
                                }
                                String textValue = labels[item];
                                if (textValue == null) {
                                    int cellX = itemX(item, row);
                                    if (selectColor != null) {
                                        Color saved = bufferGraphics.getColor();
                                        bufferGraphics.setColor(selectColor);
                                        bufferGraphics.fillRect(cellX, cellMetrics[0][row] - cellMetrics[5][row] - offsetY, spanWidth(row, item, true), cellMetrics[5][row]);
                                        bufferGraphics.setColor(saved);
                                    }
                                }

                                if (textValue != null) {
                                    // An empty text cell draws only the cursor, and only when the
                                    // cursor is at offset 0 of this cell.
                                    if (textValue.length() <= 0) {
                                        if (item == caretCell && caretOffset == 0) {
                                            drawCaret(row, offsetY, item, 0);
                                        }
                                    } else {
                                        boolean flagged = hasFlag(item, 2);
                                        if (flagged && overflowRow == row) {
                                            // nothing to draw
                                        } else if (flagged && columnX(cellMetrics[4][row]) + cellEnd(row, item) > columnX(cellMetrics[4][row]) + columnWidth(cellMetrics[4][row]) - bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665)) && spanRow + spanCount - 1 == row) {
                                            int cellX = itemX(item, row);
                                            int baseline = cellMetrics[0][row] - offsetY - lineDescents[row];
                                            if (hasFlag(item, 1)) {
                                                int stringWidth = bufferGraphics.getFontMetrics().stringWidth(StringLookup.get(8665));
                                                drawContrastText(bufferGraphics, bufferGraphics.getColor(), StringLookup.get(8665), cellX, baseline, false, stringWidth);
                                            }
                                            bufferGraphics.drawString(StringLookup.get(8665), cellX, baseline);
                                            overflowRow = row;
                                        } else {
                                            // Text starting with this character is a tag. It is
                                            // drawn as a clickable region, with its own GridCell
                                            // added to pendingRegions and its id to pendingRegionIds.
                                            if (textValue.charAt(0) == '\u657a') {
                                                String[] parts = parseTagSimple(textValue);
                                                toolkit.getFontMetrics(markerFont);
                                                int stringWidth = toolkit.getFontMetrics(currentFont).stringWidth(parts[0]);
                                                int baseline = cellMetrics[0][row] - cellMetrics[5][row];
                                                GridCell tagCell = new GridCell(itemX(item, row) + prevX, baseline - offsetY, stringWidth, cellMetrics[5][row], item, groupStart, true);
                                                tagCell.setLabel(textValue);
                                                tagCell.setColumnIndex(row);
                                                int padX = 0;
                                                int padY = 0;
                                                boolean underlined;
                                                if (styleId > 0 && CodeViewPanel.this.isHotspotHovered(styleId)) {
                                                    if (!bitSet && CodeViewPanel.this.getKindChar(textValue) != 'n') {
                                                        if (baseColor != colors[item]) {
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
                                                    underlined = CodeViewPanel.this.resolveKind(textValue, true);
                                                    if (linkPressed) {
                                                        padX = 3;
                                                        padY = 2;
                                                    }
                                                } else {
                                                    underlined = CodeViewPanel.this.resolveKind(textValue, false);
                                                }
                                                // The underline is drawn only when resolveKind
                                                // reports true and the text has a width.
                                                boolean drawUnderline = underlined && stringWidth > 0;
                                                int textX = itemX(item, row) + padX;
                                                int textY = cellMetrics[0][row] - offsetY - lineDescents[row] + padY;
                                                if (hasFlag(item, 1)) {
                                                    drawContrastText(bufferGraphics, bufferGraphics.getColor(), parts[0], textX, textY, drawUnderline, stringWidth);
                                                }
                                                bufferGraphics.drawString(parts[0], textX, textY);
                                                if (drawUnderline) {
                                                    bufferGraphics.drawLine(textX, textY + 1, textX + stringWidth, textY + 1);
                                                }
                                                pendingRegionIds[pendingRegions.size()] = styleId & 0xFFFF;
                                                pendingRegions.addElement(tagCell);
                                            } else {
                                                int cellX = itemX(item, row);
                                                int baseline = cellMetrics[0][row] - offsetY - lineDescents[row];
                                                // Selection painting has four cases. It starts in
                                                // this cell and runs on, it starts and ends in this
                                                // cell, it ends in this cell, or it passes through
                                                // the whole cell. selectColor carries the open state
                                                // from cell to cell and is cleared where the
                                                // selection ends.
                                                if (item == selectionStartCell && (selectionStartOffset > -1 && selectionEndCell != selectionStartCell)) {
                                                    selectColor = linkColor;
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, selectionStartOffset));
                                                    Color saved = bufferGraphics.getColor();
                                                    bufferGraphics.setColor(selectColor);
                                                    int fillX = stringWidth + cellX;
                                                    int fillY = cellMetrics[0][row] - cellMetrics[5][row] - offsetY;
                                                    int fillW = spanWidth(row, item, true) - stringWidth;
                                                    int fillH = cellMetrics[5][row];
                                                    bufferGraphics.fillRect(fillX, fillY, fillW, fillH);
                                                    bufferGraphics.setColor(saved);
                                                } else if (item == selectionStartCell && selectionStartOffset > -1 && (selectionEndCell == selectionStartCell && selectionEndOffset > selectionStartOffset)) {
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, selectionStartOffset));
                                                    int selectionWidth = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(selectionStartOffset, selectionEndOffset));
                                                    Color saved = bufferGraphics.getColor();
                                                    bufferGraphics.setColor(linkColor);
                                                    int fillX = stringWidth + cellX;
                                                    int fillY = cellMetrics[0][row] - cellMetrics[5][row] - offsetY;
                                                    int fillW = selectionWidth;
                                                    int fillH = cellMetrics[5][row];
                                                    bufferGraphics.fillRect(fillX, fillY, fillW, fillH);
                                                    bufferGraphics.setColor(saved);
                                                    selectColor = null;
                                                } else if (item == selectionEndCell && (selectColor != null && selectionEndOffset > -1)) {
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, selectionEndOffset));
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
                                                    int fillW = spanWidth(row, item, true);
                                                    int fillH = cellMetrics[5][row];
                                                    bufferGraphics.fillRect(fillX, fillY, fillW, fillH);
                                                    bufferGraphics.setColor(saved);
                                                }

                                                // The cursor is drawn only when caretOffset lies
                                                // within this cell's text, from 0 to its length
                                                // inclusive.
                                                if (item == caretCell && (caretOffset > -1 && caretOffset <= textValue.length())) {
                                                    drawCaret(row, offsetY, item, bufferGraphics.getFontMetrics().stringWidth(textValue.substring(0, caretOffset)));
                                                }
                                                if (hasFlag(item, 1)) {
                                                    int stringWidth = bufferGraphics.getFontMetrics().stringWidth(textValue);
                                                    drawContrastText(bufferGraphics, bufferGraphics.getColor(), textValue, cellX, baseline, false, stringWidth);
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
                        if (CodeViewPanel.this.debugCellOutlines) {
                            debugColor = (debugColor == Color.GREEN) ? Color.BLUE : Color.GREEN;
                            bufferGraphics.setColor(debugColor);
                            int dbgX = (columnX(cellMetrics[4][row]) - prevX);
                            int dbgRight = dbgX + columnWidth(cellMetrics[4][row]);
                            int dbgY = cellMetrics[0][row] - offsetY;
                            int dbgTop = dbgY - cellMetrics[5][row];
                            bufferGraphics.drawRect(dbgX, dbgTop, dbgRight - dbgX, dbgY - dbgTop);
                            bufferGraphics.drawLine(dbgX, dbgTop, dbgRight, dbgY);
                            bufferGraphics.drawLine(dbgRight, dbgTop, dbgX, dbgY);
                        }
                    } // for each cell
                    bufferedTo = item;
                    bufferGraphics.translate(-prevX, 0);
                    paintFreeAnimations(bufferGraphics, width, height);
                    paintBackgroundLayer(bufferGraphics, size);
                    addMarkRect(pendingRegions, pendingRegionIds);
                    bufferGraphics.setColor(borderTint);
                    // flags bits: 1 for left, 2 for top, 4 for right and 8 for bottom edge.
                    if ((CodeViewPanel.this.flags & 1) != 0)
                        bufferGraphics.drawLine(0, 0, 0, height);
                    if ((CodeViewPanel.this.flags & 2) != 0)
                        bufferGraphics.drawLine(0, 0, width, 0);
                    if ((CodeViewPanel.this.flags & 4) != 0)
                        bufferGraphics.drawLine(width - 1, 0, width - 1, height);
                    if ((CodeViewPanel.this.flags & 8) != 0)
                        bufferGraphics.drawLine(0, height - 1, width, height - 1);
                    if (CodeViewPanel.this.styleBars != null) {
                        Enumeration enumeration = CodeViewPanel.this.styleBars.keys();
                        int tagY = 6;
                        while (enumeration.hasMoreElements()) {
                            String key = (String) enumeration.nextElement();
                            Object[] barEntry = (Object[]) CodeViewPanel.this.styleBars.get(key);
                            Color[] barColors = (Color[]) barEntry[0];
                            int targetWidth = ((Integer) barEntry[1]).intValue();
                            // Each entry eases its current width toward its target by one step per
                            // frame, and another repaint is requested until the two match. A
                            // negative width hides the bar, and a hidden bar takes no vertical
                            // slot.
                            int barWidth = CodeViewPanel.easeTowards(targetWidth, ((Integer) barEntry[2]).intValue());
                            barEntry[2] = new Integer(barWidth);
                            if (barWidth != targetWidth) {
                                context.requestRepaint(CodeViewPanel.this, -1.0F);
                            }
                            if (barWidth >= 0) {
                                drawGradientStrips(bufferGraphics, 4, tagY, barWidth, 18, barColors);
                                bufferGraphics.setColor(Color.white);
                                bufferGraphics.setFont(CodeViewPanel.defaultFont(true, false, 15));
                                bufferGraphics.drawString(key, 9, tagY + 18 - 4);
                                tagY += 24;
                            }
                        }
                    }
                    if (layout != null) {
                        layout.paint(bufferGraphics, width, height);
                        context.recordPaintTime(Board.this, System.currentTimeMillis() - now);
                    }
                    graphics.drawImage(Board.this.buffer, 0, 0, Board.this);
                } // end painting
                // Swap: the tables filled this pass become the active ones for hit testing and the
                // next image fallback check. The old active ones become scratch and are cleared at
                // the start of the next pass.
                Hashtable hashtable = lastPassImages;
                lastPassImages = currentPassImages;
                currentPassImages = hashtable;
                Vector vector = regions;
                regions = pendingRegions;
                pendingRegions = vector;
                int[] swap = activeRegionIds;
                activeRegionIds = pendingRegionIds;
                pendingRegionIds = swap;
                // A pending dirtyFlag clears linkPressed once a full frame has used it.
                if (dirtyFlag) {
                    dirtyFlag = false;
                    linkPressed = false;
                }
                painting = false;
                // Cells that overflowed their slots, or a pending wrap, trigger a layout rebuild
                // and one more repaint.
                if (relayoutFlag != 0 || relayoutRequested) {
                    relayoutRequested = false;
                    relayoutAll(true);
                    repaintAgain = true;
                }
                updateHover(false);
                // setShown is given true once the content height reaches the board height.
                setShown((end >= size.height));
                // repaintAgain means the frame is not final (animation, auto refresh, relayout), so it
                // repaints at once. Otherwise a repaint is only queued through context.
                if (repaintAgain) {
                    repaint();
                } else if (repaintFlag != 0) {
                    context.requestRepaint(canvas, -1.0F);
                }
            } // paint

            private final Color resolveColor(int index, Color fallback) {
                // Label markers are compared by identity, so only the shared token objects match,
                // never equal strings.
                if (labels[index] == CodeViewPanel.baseColorResetMarker) {
                    return CodeViewPanel.this.textBackground;
                }
                if (labels[index] == CodeViewPanel.baseColorMarker) {
                    return colors[index];
                }
                return fallback;
            }

            /** Draws text in black or white, whichever contrasts with the background. */
            private final void drawContrastText(Graphics graphics, Color background, String text, int x, int y, boolean underline, int width) {
                // Dark text is used when the background brightness is 384 or more, and white text
                // below that.
                graphics.setColor(ColorUtil.brightness(background) >= 384 ? Color.black : Color.white);
                CodeViewPanel.drawOutlinedString(graphics, text, x, y, CodeViewPanel.this.outlineRadius);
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
                if (GridItem.cursorVisible()) {
                    // The caret runs from the top of the line (its bottom minus its height) to its
                    // bottom, at the item's x offset.
                    int bottom = cellMetrics[0][line] - yOffset;
                    int x = cellXOffsets[item] + xOffset;
                    Board.this.bufferGraphics.drawLine(x, bottom - cellMetrics[5][line], x, bottom);
                }
                AppContext.sharedState.listTracker.onShown(CodeViewPanel.this.canvas);
            }

            /** Draws an engraved horizontal rule across the line's column. */
            private final void drawRule(int line, int yOffset, int item) {
                if (labels[item] == null) {
                    int bottom = cellMetrics[0][line] - yOffset - this.lineDescents[line];
                    int column = cellMetrics[4][line];
                    int left = columnX(column) + CodeViewPanel.this.horizontalPadding;
                    int right = columnWidth(column) - CodeViewPanel.this.horizontalPadding;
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

            private final void paintTitleBar(int line, int yOffset, int item) {
                TitleBar decoration = Board.this.getTitleBar(CodeViewPanel.colorToInt(colors[item]));
                if (decoration != null) {
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    decoration.paint(Board.this.bufferGraphics, x, y);
                }
            }

            private final void paintChartBar(int line, int yOffset, int item) {
                ChartBars.ChartBar symbol = Board.this.getChartBar(CodeViewPanel.colorToInt(colors[item]));
                if (symbol != null) {
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    symbol.paint(Board.this.bufferGraphics, x, y);
                }
            }

            private final void paintButton(int line, int yOffset, int item, int groupStart, int xOffset) {
                ActionButton2 button = Board.this.getButton(CodeViewPanel.colorToInt(colors[item]));
                if (button != null && button.isVisible()) {
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    Dimension size = button.getSize();
                    // Bit 0x10000000 marks button ids, so a button's hotspot id never equals the
                    // id of another kind of hotspot that uses the same key.
                    int id = CodeViewPanel.colorToInt(colors[item]) | 0x10000000;
                    GridCell hotspot = new GridCell(x + xOffset, y, size.width, size.height, item, groupStart, false);
                    Cursor cursor = button.getCursor();
                    if (cursor != null) {
                        hotspot.setRowIndex(cursor.getType());
                    }
                    // The id is stored at the index the hotspot is about to take in pendingRegions, so
                    // the id at position i belongs to the hotspot at position i. The id must be
                    // written before addElement changes the size.
                    CodeViewPanel.this.pendingRegionIds[CodeViewPanel.this.pendingRegions.size()] = id;
                    CodeViewPanel.this.pendingRegions.addElement(hotspot);
                    // The button's hover and press state is rebuilt from the panel's mouse state
                    // on every paint, so it always matches the last known pointer position.
                    if (CodeViewPanel.this.isHotspotHovered(id)) {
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
                return setAlpha(token == CodeViewPanel.alphaQuarterMarker ? 0.25F : token == CodeViewPanel.alphaHalfMarker ? 0.5F : token == CodeViewPanel.alphaThreeQuartersMarker ? 0.75F : 1.0F);
            }

            private final float setAlpha(float alpha) {
                AppContext.setAlpha(Board.this.bufferGraphics, alpha);
                return alpha;
            }

            private final void paintAnimation(int areaWidth, int areaHeight, int line, int yOffset, int item) {
                // Animations are looked up by the item's color key.
                EmbeddedItem animation = CodeViewPanel.this.embeddedItemAt(CodeViewPanel.colorToInt(colors[item]));
                // The painted flag makes sure an anchored animation is drawn at most once per
                // pass, even if its item appears on several lines. resetAnimations clears the flag
                // before the next pass.
                if (animation != null && !animation.isPainted()) {
                    animation.setPainted(true);
                    int x = itemX(item, line);
                    int y = cellMetrics[0][line] - cellMetrics[5][line] - yOffset;
                    // A true result means the animation has finished, so it is dropped from the
                    // list.
                    if (animation.paint(Board.this.bufferGraphics, x, y, areaWidth, areaHeight, Board.this, Board.this.getPanel().currentPassImages)) {
                        CodeViewPanel.this.embeddedItems.remove(animation);
                        if (AppContext.TRACE) {
                            AppContext.log(StringLookup.get(28657) + animation.getId());
                        }
                    }
                    // A repaint is requested after every paint so the animation keeps advancing.
                    CodeViewPanel.this.context.requestRepaint(CodeViewPanel.this, -1.0F);
                }
            }

            private final void paintBackgroundLayer(Graphics graphics, Dimension dimension) {
                if (CodeViewPanel.this.renderHelper != null) {
                    Backdrop layer = CodeViewPanel.this.renderHelper;
                    layer.paint(graphics, 0, 0, dimension.width, dimension.height, Board.this, Board.this.focusComponent);
                }
            }

            /** Whether the image is still within its configured delay; schedules a repaint for its end. */
            private final boolean isDelayed(PropertyImage image, int slot) {
                // A delay of 0 or less means the image is never hidden.
                int delay = image.getInt(StringLookup.get(31444));
                if (delay > 0) {
                    long now = AppContext.now();
                    // The key combines the image's hash with the slot, so the same image can be
                    // delayed separately in different slots.
                    Integer key = new Integer(image.hashCode() + slot);
                    Long until = (Long) delayDeadlines.get(key);
                    // Only the first call starts the delay and schedules a single repaint for its
                    // end. Later calls just compare against the stored time, so repeated paints do
                    // not push the deadline back.
                    if (until == null) {
                        // The delay is multiplied by 1,000,000 to match the units of
                        // AppContext.now(). For example, a delay of 3 gives now + 3,000,000.
                        until = new Long(now + delay * 1000000L);
                        delayDeadlines.put(key, until);
                        CodeViewPanel.this.context.schedule(new RepaintTask(until.longValue(), CodeViewPanel.this.canvas));
                    }
                    return now < until;
                }
                return false;
            }

            private final PropertyImage[] resolveImages(String spec, short id, PropertyImage[] result) {
                // splitParts is reused on every call, so the array returned by split is only valid
                // until the next call.
                String[] parts = CodeViewPanel.splitInto(spec, '|', false, splitParts);
                PropertyImage image = CodeViewPanel.this.context.loadImage(parts[0], Board.this);
                PropertyImage alternate = parts[1] == null ? null : CodeViewPanel.this.context.loadImage(parts[1], Board.this);
                // An image with a variant is recorded under its id in variantImages. The variant file is
                // loaded instead only when toggledIds already holds that id.
                if (hasMarker(image)) {
                    Integer key = new Integer(id);
                    variantImages.put(key, image);
                    if (toggledIds.containsKey(key)) {
                        parts[0] = variantName(parts[0]);
                        image = CodeViewPanel.this.context.loadImage(parts[0], Board.this);
                    }
                }
                // The alternate image switches to its variant only under the same toggledIds condition
                // as the main image.
                if (alternate != null && (hasMarker(alternate) && toggledIds.containsKey(new Integer(id)))) {
                    parts[1] = variantName(parts[1]);
                    alternate = parts[1] == null ? null : CodeViewPanel.this.context.loadImage(parts[1], Board.this);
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
                for (EmbeddedItem animation : (List<EmbeddedItem>) CodeViewPanel.this.embeddedItems) {
                    animation.setPainted(false);
                }
            }

            private final void renderAnimations(Graphics2D graphics, int x, int y, ImageObserver observer, Hashtable state) {
                for (EmbeddedItem animation : (List<EmbeddedItem>) CodeViewPanel.this.embeddedItems) {
                    animation.render(graphics, x, y, observer, state);
                }
            }

            private final void paintFreeAnimations(Graphics graphics, int areaWidth, int areaHeight) {
                boolean repaint = false;
                // The list is a CopyOnWriteArrayList, so removing finished animations inside this
                // loop is allowed. The loop keeps walking the snapshot it started with.
                for (EmbeddedItem animation : (List<EmbeddedItem>) CodeViewPanel.this.embeddedItems) {
                    if (!animation.isAnchored()) {
                        repaint |= animation.needsRepaint();
                        // Unanchored animations are not tied to a text position. They get
                        // Integer.MIN_VALUE as their coordinates and place themselves.
                        if (animation.paint(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, areaWidth, areaHeight, CodeViewPanel.this.canvas, CodeViewPanel.this.currentPassImages)) {
                            CodeViewPanel.this.embeddedItems.remove(animation);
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
                int first = this.lastLine;
                int last = -1;
                int line = this.lastLine;
                // Lines are scanned from the last one upward and the scan stops once a line ends
                // more than 1000 pixels above the scroll position, so lines far above the view are
                // never visited. cellMetrics[0] holds each line's bottom y.
                while (line >= 0 && cellMetrics[0][line] >= scrollOffset - 1000) {
                    if (last < 0 && cellMetrics[0][line] <= scrollOffset + Board.this.viewHeight) {
                        // The first line found whose bottom is inside the view sets the end of the
                        // range, plus five extra lines. Those extra lines cover lines that start
                        // inside the view but end below it. The result is clamped to lastLine
                        // further down.
                        last = line + 5;
                    }
                    line--;
                    // This checks the line just stepped past. As long as that line ends at or
                    // below the scroll position, the line above it becomes the new candidate for
                    // the first painted line.
                    if (cellMetrics[0][line + 1] >= scrollOffset) {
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
                if (first > this.lastLine) {
                    first = this.lastLine;
                }
                if (last > this.lastLine) {
                    last = this.lastLine;
                }
                return new int[]{first, last};
            }

            private final void paintRoundedBox(int line, int yOffset, int item, int xOffset) {
                int next = item + 1;
                // This looks forward for the next roundedBoxEndMarker. Only the first one found
                // is used, and nothing is drawn when that marker has flag 4 or when no marker
                // exists up to cellCount.
                while (next <= cellCount) {
                    if (this.labels[next] != CodeViewPanel.roundedBoxEndMarker) {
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
                        CodeViewPanel.drawRoundedBoxAutoArc(Board.this.bufferGraphics, colors[item], colors[next], startX - xOffset, startY, endX - startX, endY - startY);
                    }
                    break;
                }
            }

            /** Paints a skinned box up to its matching end marker and registers its hotspot. */
            private final Color paintSkinBox(String spec, int line, int yOffset, int item, int groupStart, int xOffset, Vector targets, Color color) {
                Color result = null;
                int depth = 0;
                for (int next = item + 1; next <= this.cellCount; next++) {
                    // Every skinBoxStartColor opens a nested box, and every skinBoxEndMarker met while depth is
                    // above 0 closes one. Only the skinBoxEndMarker at depth 0 belongs to this box; nested
                    // boxes stay independent.
                    if (colors[next] == CodeViewPanel.skinBoxStartColor) {
                        depth++;
                    } else if (this.labels[next] == CodeViewPanel.skinBoxEndMarker) {
                        if (depth == 0) {
                            Backdrop skin = Backdrop.parse(spec);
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
                            GridCell hotspot = new GridCell(left, top, hotspotWidth, hotspotHeight, item, groupStart, false);
                            hotspot.setLabel(skin.getLink());
                            hotspot.skinned = true;
                            hotspot.setRowIndex(skin.getCursorType());
                            if (skin.isClickable() || skin.getLink() != null) {
                                // Box hotspot ids are the index of the end marker plus 65536,
                                // which keeps them apart from plain item indices.
                                CodeViewPanel.this.pendingRegionIds[CodeViewPanel.this.pendingRegions.size()] = next + 65536;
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
            private final void outlineHotspot(int xOffset, GridCell hotspot) {
                if (CodeViewPanel.this.debugOutlines && hotspot != null) {
                    Stroke stroke = Board.this.bufferGraphics.getStroke();
                    // The dash phase changes every 100 ms and cycles through 0–7, so the debug
                    // outline appears to crawl. The previous stroke is restored afterwards.
                    Board.this.bufferGraphics.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0F, new float[]{5.0F, 3.0F},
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
                for (line = this.lastLine; firstItem(line) > item; line--) {}
                return line;
            }

            private final void paintInputField(Graphics graphics, int id, int x, int bottom, int lineHeight, Font font) {
                if (font != null) {
                    graphics.setFont(font);
                }
                GridItem field = Board.this.getGridItem(id);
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
                        field.render(graphics, Board.this.isFocusOwner() && id == CodeViewPanel.this.selectedIndex);
                    } finally {
                        graphics.setClip(clipRect);
                        graphics.translate(-x, -(bottom - size.height));
                    }
                    AppContext.sharedState.listTracker.onShown(CodeViewPanel.this.canvas);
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

            private final void drawImage(Graphics graphics, PropertyImage image, int x, int width, int bottom, int height) {
                graphics.drawImage(image.getDisplayImage(), x, bottom - height, width, height, Board.this);
            }

            private final int itemX(int item, int line) {
                int x = columnX(columnOf(line));
                // Passing a negative item gives the column's left edge instead of an item's
                // offset.
                return (item < 0 ? 0 : cellXOffsets[item]) + x;
            }

            private final void highlightLine(int width, int line) {
                // A line is filled only when its id (cellMetrics[3]) is a key in highlightedLineIds.
                if (CodeViewPanel.this.highlightedLineIds != null && CodeViewPanel.this.highlightedLineIds.size() > 0 && CodeViewPanel.this.highlightedLineIds.containsKey(new Integer(cellMetrics[3][line]))) {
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
                graphics.fillRect(0, cellMetrics[0][line] - getScroll() - height, width, height);
            }

            /** Draws the column's left, middle and right frame images. */
            private final void paintFrameImages(Graphics graphics, int line, int column) {
                String[] names = textsAt(column);
                if (names != null) {
                    int width = columnWidth(column);
                    int height = lineHeight(line);
                    // The x position is moved left by the offset of the line's first item.
                    int x = columnX(column) - alignedOffset(line, cellMetrics[1][line]);
                    int y = cellMetrics[0][line] - getScroll() - height;
                    PropertyImage left = CodeViewPanel.this.context.loadImage(names[0], Board.this);
                    PropertyImage middle = names.length > 1 ? CodeViewPanel.this.context.loadImage(names[1], Board.this) : null;
                    PropertyImage right = names.length > 2 ? CodeViewPanel.this.context.loadImage(names[2], Board.this) : null;
                    int leftWidth = 0;
                    if (left != null && left.isLoaded()) {
                        leftWidth = left.getWidth(Board.this);
                        if (leftWidth > 0) {
                            graphics.drawImage(left.getDisplayImage(), x, y, leftWidth, height, Board.this);
                        }
                    }
                    int rightWidth = 0;
                    if (right != null && right.isLoaded()) {
                        rightWidth = right.getWidth(Board.this);
                        if (rightWidth > 0) {
                            // The right image is aligned to the column's right edge.
                            graphics.drawImage(right.getDisplayImage(), x + width - rightWidth, y, rightWidth, height, Board.this);
                        }
                    }
                    // The stretched middle image is drawn only when both end images are loaded
                    // with a positive width and still leave room between them. Otherwise only the
                    // ends are drawn.
                    if (middle != null && (middle.isLoaded() && (leftWidth > 0 && (rightWidth > 0 && leftWidth + rightWidth < width)))) {
                        graphics.drawImage(middle.getDisplayImage(), x + leftWidth, y, width - rightWidth - leftWidth, height, Board.this);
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
                columnEntries.addElement(entry);
                // The returned index is the new column's number for columnX and columnWidth.
                return columnEntries.size() - 1;
            }

            public int columnX(int column) {
                // Column 0 has no entry in columnEntries. Its x is always 0, and its width is the
                // board's layoutWidth.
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
                int index = Math.min(columnEntries.size() - 1, column);
                return (Object[]) columnEntries.elementAt(index);
            }

            public int columnWidth(int column) {
                int width;
                if (column == 0) {
                    width = Board.this.layoutWidth;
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
                int item = this.caretCell;
                // There is no caret without an anchor item, so null is returned.
                if (item < 0) {
                    return null;
                }
                int step = up ? -1 : 1;
                int start = up ? lastLine : 0;
                int end = up ? 0 : lastLine + 1;
                // Going up, lines are scanned from the last to the first. Going down, they are
                // scanned from the first to the last. The scan stops at the first line whose first
                // item lies beyond the anchor in that direction.
                for (int line = start; up ? line > end : line < end; line += step) {
                    if (up ? cellMetrics[1][line] < item : cellMetrics[1][line] > item) {
                        // If the anchor sits at offset 0 and the found line starts right after the
                        // anchor item, the point is placed at the start of that line.
                        if (!(caretOffset == 0 && cellMetrics[1][line] == item - 1)) {
                            Font font = fonts[item];
                            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                            // The x position is the anchor item's offset plus the width of its
                            // text up to caretOffset.
                            int x = cellXOffsets[item] + fontMetrics.stringWidth(labels[item].substring(0, caretOffset));
                            // When going up, the y of the line after the found one is used,
                            // because the scan found the line above the anchor's line.
                            int y = cellMetrics[0][up ? line + step : line] - scrollOffset;
                            return new Point(x, y);
                        }
                        int x = cellXOffsets[cellMetrics[1][line]];
                        int y = cellMetrics[0][line] - scrollOffset;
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
}
