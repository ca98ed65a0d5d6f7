package unnamed;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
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
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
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
                int num = Integer.parseInt(propertyName.substring(StringLookup.get(18370).length()));

                Cell cell = container.getEntryAt(num);
                int grammar = cell.getValue();
                // Negative values are ignored. A value v becomes a scale of v / 100, so 150 gives
                // 1.5, and -1 is used when the flag bit is not set.
                if(grammar >= 0)
                {
                    Integer slotId = container.getIdForName(cell.getName());
                    if(slotId != null)
                    {
                        Slot slot = container.getScaleAt(slotId.intValue());
                        if(slot != null)
                        {
                            slot.scale = container.isBitSet(cell.getFlags())
                                ? grammar / 100.0F
                                : -1.0F;
                            container.repaint();
                        }
                    }
                }
            }
        }
    }

    private static final Object lock = StringLookup.get(30278);

    public DataSource document = null;

    public Board canvas = null;

    private PropertyImage backgroundImage = null;

    private Layout layout;

    public final PropertyChangeSupport propertyChanges =
        new PropertyChangeSupport(this);

    private int mode2 = 0;

    private PropertyImage firstImage = null;

    private PropertyImage disabledImage = null;

    private String title = null;

    private String statusText = null;

    private boolean dirty = false;

    private Rectangle bounds = null;

    private Rectangle bounds2 = null;

    private boolean dragging2 = false;

    private boolean proof = false;

    private String hintKey = null;

    private short activeAnchor = -1;

    public Color markColor = null;

    public int borderWidth = 0;

    private String label;

    private Color foregroundColor;

    private int textLeft;
    private int textTop;
    private int textBottom;

    private Color defaultBackground     = new Color(192, 192, 192);
    private Color background            = this.defaultBackground;
    private Color selectionColor;
    private Color hintBg;
    public Color highlightColor         = null;
    public Color textBackground         = Color.white;
    private Color selectedBackground    = new Color( 49, 106, 197);
    private Color caretColor            = Color.white;
    private Color linkHoverColor        = new Color( 28,  81, 128);
    private Color okColor               = new Color( 33, 161,  33);
    private Color disabledColor         = new Color(210, 210, 210);
    private Color panelColor            = new Color(255, 255, 255);

    private int selectedIndex = -1;

    public String markerStart = StringLookup.get(12109);
    public String markerMiddle = StringLookup.get(12111);
    public String markerEnd = StringLookup.get(12113);

    private int styleIndex = 0;

    private Color overrideColor = null;

    private int anchorIndex = -1;

    private int flags = 0;

    private int minWidth = 1;

    private static Toolkit toolkit = Toolkit.getDefaultToolkit();

    /** maximum length of text handed out at once; longer text is cut at the front */
    public static int maxBufferLength = 20000;

    public int bufferLimit = 20000;

    /**
     * Each blank string is a separate instance, so reference comparison can tell them apart even
     * though all of them are empty.
     */
    private static final String blankText1 = newEmptyString();
    private static final String blankText2 = newEmptyString();
    private static final Color defaultTextColor = new Color(0, 0, 0);
    private static final String blankText3 = newEmptyString();
    private static final String blankText4 = newEmptyString();
    private static final String blankText5 = newEmptyString();
    private static final String blankText6 = newEmptyString();
    private static final String blankText7 = newEmptyString();
    private static final String blankText8 = newEmptyString();
    private static final String blankText9 = newEmptyString();
    private static final String blankText10 = newEmptyString();
    public static final String blankText11 = newEmptyString();
    private static final String blankText12 = newEmptyString();
    private static final String blankText13 = newEmptyString();
    private static final String blankText14 = newEmptyString();
    private static final String blankText15 = newEmptyString();
    private static final String blankText16 = newEmptyString();
    private static final String blankText17 = newEmptyString();
    private static final String blankText18 = newEmptyString();
    private static final String blankText19 = newEmptyString();
    private static final String blankText20 = newEmptyString();
    private static final String blankText21 = newEmptyString();
    private static final String blankText22 = newEmptyString();
    private static final String blankText23 = newEmptyString();
    private static final String blankText24 = newEmptyString();
    private static final String blankText25 = newEmptyString();
    private static final String blankText26 = newEmptyString();
    private static final String blankText27 = newEmptyString();
    private static final String blankText28 = newEmptyString();
    private static final String blankText29 = newEmptyString();
    private static final String blankText30 = newEmptyString();

    /**
     * These start-end-delimiter markers begin with NUL followed by a private-use character, so
     * they do not clash with ordinary text.
     */
    public static final String colorSpecStart = new StringBuilder().append('\0').append('\ue100').toString();

    public static final String colorSpecEnd = new StringBuilder().append('\0').append('\ue199').toString();

    public static final String colorSpecDelim = new StringBuilder().append('\0').append('\ue150').toString();

    public static final String blankText31 = newEmptyString();
    public static final String blankText32 = newEmptyString();

    private Color linkColor = Color.blue;

    private AppContext logger = null;

    private Frame frame = null;

    private OwnerFrame ownerFrame;

    public Component eventWorker = null;

    private Object eventSource = this;

    private ActionListener actionListener;

    private ActionListener actionListener2;

    private ActionEvent delayPortEditor;

    private ActionEvent eventHandled;

    private Object renderLock = new Object();

    public boolean busy = false;

    private int lastRow = -1;
    private int lastColumn = -1;

    private boolean autoShow = false;

    private boolean shown = false;

    private boolean pressed = false;

    private long lastClick;

    private boolean active = true;

    private boolean editable = false;

    private boolean bufferOnly = false;

    private int lineHeight = 40;

    private boolean layoutPending = false;

    public volatile boolean mustRender = true;

    private boolean printMode;

    private volatile boolean repaintNeeded = true;

    private volatile Updater updater;

    private int hoverCount = 0;

    private int mode = 1;

    private final int bufferCapacity = 65536;

    private int caretPos = 0;

    public String defaultText = null;

    public Font defaultFont =
        new Font(StringLookup.get(18005), 0, 12);

    private List embeddedItems = new CopyOnWriteArrayList<>();
    private Hashtable activeHits;
    private Hashtable entriesById;
    private Vector regions;
    private Vector pendingRegions;

    private Hashtable cache;

    private int[] activeRegionIds;
    private int[] lineEnds;

    private boolean locked = false;

    private boolean focusPending;

    private boolean inverted = false;

    private boolean hasAltColor;

    private String code;

    private DockTarget pendingAction;

    private DockTarget secondaryAction;

    private String emptyProperty = StringLookup.get(31421);

    public String currentRegionId;

    private String contentText;

    private Hashtable attributes = new Hashtable<>();

    private Listener listener;

    private Backdrop renderHelper;

    private String selectedKey = null;

    private int pageRotation = 0;

    private boolean autoRepaint = true;

    private boolean hasFocus = false;

    private boolean mouseInside = false;

    private int columnCount;
    private int rowCount;

    /** false once the drag and drop hook failed to install */
    private static boolean nativeDndAvailable = true;

    private boolean proofMode;

    private boolean nativeScroll;

    private static long lastTime = -1L;

    private static String lastKey = "";

    private static int lastContext = -1;

    /** first line of the buffered range */
    private int lineEnd;

    /** line after the last line of the buffered range */
    private int lastLine;

    public long stateTime;

    public long eventTime;

    private String statusHint;

    int gapLeft;
    int gapRight;
    int mouseX;
    int mouseY;
    int pressX;
    int pressY;
    boolean hasSelection;
    private boolean hovered;
    private volatile boolean dragging;
    private volatile boolean compact;
    private volatile boolean dirtyFlag;
    private boolean dragStarted;
    private boolean antialias;
    private String activeHint;
    private boolean adjusting;

    public static final Font defaultFont2 = new Font(StringLookup.get(18005), 0, 1);

    private Color textColor;
    private Color currentTextColor;

    public int defaultSize;
    public int fontSize;
    public int maxLines;

    private static Hashtable colorCache = new Hashtable<>();

    private short alignment;
    private short maxBuffer;

    private String description;
    private String tooltipText;

    private Vector deferredCalls;

    private boolean deferring;

    private StringResolver layoutInfo;

    private Boolean override;

    private Cursor handCursor;

    private OutlineStyle outline;

    private static final byte[] lookupTable = {41, 51, 61, 67, 72, 77, 82, 87};

    public static Vector sharedList = new Vector<>();

    private long flashTime;

    public boolean printing;

    private Color fillColor;

    private boolean fillBackground;

    private Hashtable attributes2;

    private int tabWidth;

    private Backdrop backdrop;

    private static final String newEmptyString()
    {
        return new String("");
    }

    public CodeViewPanel()
    {
        // The default panel is 150 by 1500, read-only, not buffer-only, not auto-shown, and uses
        // native scrolling.
        this(null, 150, 1500, false, false, false, true);
    }

    public CodeViewPanel(AppContext logger, int width, int height, boolean editable, boolean bufferOnly, boolean autoShow)
    {
        this(logger, width, height, editable, bufferOnly, autoShow, true);
    }

    public CodeViewPanel(AppContext logger, int width, int height, boolean editable, boolean bufferOnly, boolean autoShow,
            boolean nativeScroll)
    {
        this(logger, width, height, editable, bufferOnly, autoShow, null, nativeScroll);
    }

    public CodeViewPanel(AppContext logger, int width, int height, boolean editable, boolean bufferOnly, boolean autoShow,
            String code)
    {
        this(logger, width, height, editable, bufferOnly, autoShow, code, null, null);
    }

    public CodeViewPanel(AppContext logger, int width, int height, boolean editable, boolean bufferOnly, boolean autoShow,
            String code, boolean nativeScroll)
    {
        this(logger, width, height, editable, bufferOnly, autoShow, code, null, null, nativeScroll);
    }

    public CodeViewPanel(AppContext logger, int width, int height, boolean editable, boolean bufferOnly, boolean autoShow,
            String code, DockTarget pendingAction, DockTarget secondaryAction)
    {
        this(logger, width, height, editable, bufferOnly, autoShow, code, pendingAction, secondaryAction, true);
    }

    public CodeViewPanel(AppContext logger, int width, int height, boolean editable, boolean bufferOnly, boolean autoShow,
            String code, DockTarget pendingAction, DockTarget secondaryAction, boolean nativeScroll)
    {
        super(new BorderLayout());

        // The handler registers itself with propertyChanges in its own constructor, so no
        // reference needs to be kept here.
        new PropertyHandler(this);

        lineEnd = 0;
        lastLine = 0;
        stateTime = -1L;
        eventTime = -1L;
        statusHint = null;
        gapLeft = 0;
        gapRight = 0;
        mouseX = 0;
        mouseY = 0;
        pressX = 0;
        pressY = 0;
        hasSelection = false;
        dragging = false;
        compact = false;
        dirtyFlag = false;
        dragStarted = false;
        antialias = true;
        adjusting = true;
        textColor = Color.black;
        currentTextColor = textColor;
        defaultSize = 16;
        fontSize = 4;
        maxLines = 0;
        alignment = 0;
        maxBuffer = 10000;
        deferredCalls = new Vector<>();
        deferring = false;
        layoutInfo = null;
        override = null;
        handCursor = new Cursor(12);
        flashTime = -1L;
        printing = false;
        fillColor = null;
        fillBackground = false;

        this.code = code;
        this.editable = editable;
        // Editable panels start inactive, and read-only panels start active.
        this.active = !editable;
        this.bufferOnly = bufferOnly;
        this.logger = logger;
        this.pendingAction = pendingAction;
        this.secondaryAction = secondaryAction;

        // The canvas must exist before the updater, the listeners and the scroll source are set
        // up, because all of them use it.
        this.canvas = new Board(width, height);

        updater = new Updater(canvas, 30L);

        activeHits = new Hashtable<>(20);
        entriesById = new Hashtable<>(20);
        regions = new Vector<>(4, 4);
        pendingRegions = new Vector<>(4, 4);

        // Space is fixed at 2000 region ids and line ends.
        activeRegionIds = new int[2000];
        lineEnds = new int[2000];

        this.add(StringLookup.get(2842), canvas);

        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);

        setNativeScroll(nativeScroll);

        // The scroll source is created after setNativeScroll, and setShown below needs it, so it
        // must be set before autoShow is handled.
        document = nativeScroll ? new NativeScrollBar() : new ScrollBarWrapper();

        document.setUnitIncrement(15);
        document.setBlockIncrement(1);
        document.addScrollListener(this);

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

    public DockTarget getLeftGutter()
    {
        return pendingAction;
    }

    public void setLeftGutter(DockTarget action)
    {
        pendingAction = action;
    }

    public void setInverted(boolean directionFlag)
    {
        inverted = directionFlag;
    }

    public void markFocusPending()
    {
        focusPending = true;
    }

    public void setHasAltColor(boolean flag)
    {
        hasAltColor = flag;

        mustRender = true;
        canvas.repaint();
    }

    public void setActiveEvent(Object hitInfo)
    {
        setHasAltColor(hitInfo == delayPortEditor || hitInfo == eventHandled);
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

    public void setSearchVisible(boolean searchable, boolean proof)
    {
        // The layout is toggled only when the requested state differs from whether a layout
        // currently exists, so calling twice with the same value is idempotent.
        if(searchable ^ layout != null)
           toggleSpinner(proof);
    }

    /**
     * Creates the overlay layout if there is none, otherwise removes it.
     */
    public void toggleSpinner(boolean flag)
    {
       if(layout == null)
           layout = new Layout(300, flag);
       else
           layout = null;

       canvas.repaint();
    }

    public void collectImages(Set dest)
    {
        if(backgroundImage != null && backgroundImage.getDisplayImage() != null)
           dest.add(backgroundImage.getDisplayImage());

        Enumeration enumeration = activeHits.keys();
        while(enumeration.hasMoreElements())
           dest.add(enumeration.nextElement());

        Enumeration enumeration1 = entriesById.keys();
        while(enumeration1.hasMoreElements())
           dest.add(enumeration1.nextElement());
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
        Component component = document.getComponent();
        if(component != null)
        {
            if(p_shown)
                this.add(StringLookup.get(2849), component);
            else
                this.remove(component);
        }

        document.setVisible(p_shown);
        AppContext.refresh(this);
    }

    public void refreshScroll()
    {
        // Scrolling is enabled only when the content is taller than the panel.
        boolean flag = getCanvasState() > getHeight();
        document.setEnabled(flag);
    }

    public void setActions(
        ActionListener listener, ActionEvent clickEvent, ActionEvent releaseEvent)
    {
        actionListener2 = listener;
        delayPortEditor = clickEvent;
        eventHandled = releaseEvent;
    }

    public void setSelectionColors(Color color1, Color color2)
    {
        selectionColor = color1;
        hintBg = color2;
    }

    public void setFlags(boolean printMode, boolean proofMode)
    {
        this.printMode = printMode;
        this.proofMode = proofMode;
    }

    public void setBackgroundColor(Color bg)
    {
        this.background = bg;
        this.document.setBackground(bg);
        this.setBackground(bg);
    }

    public Color getBackgroundColor()
    {
        return background;
    }

    public Color getEffectiveBackground()
    {
        Color highlightColor = null;

        // Hovering takes precedence over the alternate color, and the normal background is used
        // when neither color is set.
        if(hovered)
           highlightColor = selectionColor;
        if(highlightColor == null && hasAltColor)
           highlightColor = hintBg;

        return highlightColor == null ? background : highlightColor;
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
            String part1 = "";
            if(i != 0)
               part1 = input.substring(0, i);
            String part2 = "";
            // When the match starts at the last index, part2 stays empty. Otherwise everything
            // after the matched text is kept.
            if(i != input.length() - 1)
               part2 = input.substring(i + oldStr.length());
            input = part1 + newStr + part2;
        }

        return input;
    }

    public static String replaceLast(String input, String oldStr, String newStr)
    {
        if(newStr.indexOf(oldStr) != -1)
           return input;
        int i = newStr.length();

        int j = -i;
        while((j = input.indexOf(oldStr, j + i)) != -1)
        {
            String part1 = "";
            if(j != 0)
               part1 = input.substring(0, j);
            String part2 = "";
            if(j != input.length() - 1)
               part2 = input.substring(j + oldStr.length());
            input = part1 + newStr + part2;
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

    public boolean isKindBorC(String code)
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

    public boolean isKindR(String code)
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
           // Only an unescaped '|' splits the value. If there is none, args3[2] stays null, so
           // callers of the full form must check the third entry.
           String args2[] = splitOnce(args[1], '|', true);
           String args3[] = new String[3];
           args3[0] = args[0];
           if(args2[1] == null)
              args3[1] = args[1];
           else
           {
              args3[1] = args2[0];
              args3[2] = args2[1];
           }
           args = args3;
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
                    String tag1[] = splitOnce(value, '|', true);
                    String tagCode = tag1[1] != null ? tag1[0] + '\u657a' + tag1[1] :
                        tag1[0];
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
        int width = 32;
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
        int i = (int)((float)x * 1.2F);
        return i + 50 + y / 4;
    }

    public void setLineHeight(int lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    public int getLineHeight()
    {
        return lineHeight;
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
        String text = replaceAll(canvas.getCurrentTitle(),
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

        // The range runs from lineEnd inclusive to lastLine exclusive, so it is empty when the two
        // are equal.
        for(int lineIndex = lineEnd; lineIndex < lastLine; lineIndex++)
           text.append(canvas.getTitleAt(lineIndex));

        String str = replaceAll(text.toString(), StringLookup.get(19516), StringLookup.get(3141));
        if(str.length() > maxBufferLength)
           str = StringLookup.get(31399)
                 + str.substring(str.length() - maxBufferLength);

        return str;
    }

    public synchronized String[] getTextChunks()
    {
        String text = replaceAll(canvas.getCurrentTitle(), StringLookup.get(19516), StringLookup.get(3141));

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
        document.setValue(0);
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
            canvas.dirtyKeys.clear();
            canvas.view.setCursor(Cursor.getPredefinedCursor(0));
            canvas.repaint();
        }
    }

    public boolean hasMarkers()
    {
        return firstImage != null;
    }

    public boolean hasValidMarks()
    {
        if(title != null)
        {
            firstImage = logger.lookupImage(StringLookup.get(1600) + title);
            disabledImage = logger.lookupImage(StringLookup.get(1600) + statusText);
            // Both marker images must be found. The sum of their widths is compared with the fixed
            // value -1234.
            if(firstImage != null && disabledImage != null)
                return -1234 != firstImage.getWidth((ImageObserver) null)
                                + disabledImage.getWidth((ImageObserver) null);
        }
        return false;
    }

    public void showMarks()
    {
        // Marks are shown once until resetMarks clears the dirty flag, and only when a title is
        // set.
        if(!dirty && title != null)
        {
            dirty = true;
            mustRender = true;
            startFlash(markColor, false);
            canvas.repaint();
        }
    }

    public void addMarkRect(Vector bounds, int[] entryIds)
    {
        if(dirty && bounds2 != null)
        {
            // The anchor is stored unsigned, so the default -1 becomes 65535. entryIds must have
            // room at index bounds.size().
            entryIds[bounds.size()] = activeAnchor & 0xffff;
            bounds.addElement(bounds2);
        }
    }

    public void resetMarks()
    {
        // Every marker field is cleared and a render is forced. The canvas check allows this to be
        // called before the canvas is set up.
        dirty = false;
        title = null;
        statusText = null;
        firstImage = null;
        disabledImage = null;
        activeAnchor = -1;
        label = null;
        mode2 = 0;
        mustRender = true;
        if(canvas != null)
            canvas.repaint();
    }
}
