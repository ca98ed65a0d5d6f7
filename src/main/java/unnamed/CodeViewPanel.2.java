package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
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
import java.util.StringTokenizer;
import java.util.Vector;

public class CodeViewPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, ImageCollector, PropertyChangeListener {
    private static final Object lookupKey = StringLookup.get(30278);
    public DataSource document = null;
    public ListView canvas = null;
    private PropertyImage backgroundImage = null;
    private Layout layout;
    public final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);
    private int mode2 = 0;
    private PropertyImage disabledImage = null;
    private String title = null;
    private String statusText = null;
    private boolean dirty = false;
    private Rectangle bounds = null;
    private Rectangle bounds2 = null;
    private boolean animating2 = false;
    private boolean dragging2 = false;
    private String hintKey = null;
    private short activeAnchor = -1;
    public Color highlightColor = null;
    public int borderWidth = 0;
    private String label;
    private Color foreColor;
    private int width;
    private int height;
    private int anchorRow;
    public Color borderColor = null;
    private int selectedIndex = -1;
    private int alphaPercent = 0;
    private Color borderColor3 = null;
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    private AppContext logger = null;
    private Frame frame = null;
    private PopupMenu popup;
    public boolean busy = false;
    private boolean autoScroll = false;
    private boolean active = true;
    public volatile boolean repaintNeeded = true;
    private int hoverCount = 0;
    private int mode = 1;
    private int caretPos = 0;
    public String caption = null;
    private Vector regions;
    private int[] activeRegionIds;
    private String anchor;
    private DockTarget hoverOwner;
    public long showAt;
    public long endTime;
    private String contentText;
    int mouseX;
    int mouseY;
    int pressX;
    int pressY;
    boolean hasSelection;
    private volatile boolean dragging;
    private volatile boolean compact;
    private volatile boolean dirtyFlag;
    private boolean clickPending;
    private boolean antialias;
    private String activeHint;
    private boolean adjusting;
    public static final Font defaultFont2 = new Font(StringLookup.get(18005), 0, 1);
    private Color backgroundColor;
    // Shared cache: font metrics keyed by Font, parsed colours keyed by a prefixed spec string
    private static Hashtable colorCache = new Hashtable();
    private String hint;
    private String description;
    private StringResolver layoutInfo;
    private long flashTime;

    public void showTip(final String s, final String s2, final String s3, final String s4, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final String s5, final String s6, final Color color, final Color color2, final int n7, final int n8, final int n9) {
        if (this.title == null) {
            final boolean b = ColorUtil.brightness(this.backgroundColor) < 200;
            this.title = (b ? s : s3);
            this.statusText = (b ? s2 : s4);
            this.highlightColor = (b ? Color.white : Color.black);
            this.hintKey = s5;
            this.borderWidth = 0;
            this.animating2 = false;
            this.dragging2 = false;
            this.bounds = new Rectangle(n, n2, n3, n4);
            this.activeAnchor = this.canvas.getAnchorId();
            this.showAt = System.currentTimeMillis() + n5 * 1000;
            this.endTime = this.showAt + 750L + n6 * 1000;
            this.label = s6;
            this.foreColor = (b ? color : color2);
            this.width = n7;
            this.height = n8;
            this.anchorRow = n9;
            this.mode2 = ((s6 != null && s6.length() != 0) ? 1 : 0);
            this.logger.scheduleTip(this);
        }
    }
    
    public Color colorFor(final PropertyImage propertyImage, final int n) {
        return this.resolveColor(null, propertyImage, n);
    }
    
    public String getText2() {
        return (this.contentText == null) ? StringLookup.get(453) : this.contentText;
    }
    
    public void setColors(final Color borderColor, final Color color) {
        this.borderColor = borderColor;
        this.setBackgroundColor(color);
        this.caretPos = 9;
    }
    
    public Color resolveColor(final String text, final PropertyImage backgroundImage, final int n) {
        final int caretPos = (n < 0) ? this.caretPos : n;
        Color borderColor = null;
        this.backgroundImage = backgroundImage;
        this.contentText = text;
        this.caretPos = caretPos;
        this.hoverCount = 0;
        this.mode = 1;
        if (((caretPos & 0xF) == 0x9 || (caretPos & 0xF) == 0xA) && text != null) {
            String substring = text.toLowerCase();
            if (substring.endsWith(StringLookup.get(453))) {
                substring = substring.substring(0, substring.length() - 1);
            }
            if (substring.endsWith(StringLookup.get(5278)) || substring.endsWith(StringLookup.get(19272)) || substring.endsWith(StringLookup.get(18648)) || substring.endsWith(StringLookup.get(6159))) {
                substring = substring.substring(0, substring.length() - 4);
            }
            // The last six characters may carry a hex colour
            if (substring.length() >= 6) {
                this.borderColor = AppContext.parseHexColor(substring.substring(substring.length() - 6));
                if (this.borderColor != null) {
                    borderColor = this.borderColor;
                }
            }
        }
        this.repaintNeeded = true;
        this.canvas.repaint();
        return borderColor;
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
        if (this.anchor != null) {
            this.logger.tooltips.hide(this.anchor);
        }
        if (this.regions != null) {
            this.updateHover(false);
        }
    }
    
    @Override
    public void setBounds(final Rectangle rectangle) {
        if (this.canvas != null) {
            final Rectangle bounds = this.getBounds();
            super.setBounds(rectangle);
            this.canvas.setBounds(new Rectangle(rectangle.getSize()));
            this.propertyChanges.firePropertyChange(StringLookup.get(3608), bounds, rectangle);
        }
    }
    
    public void mouseClicked(final MouseEvent mouseEvent) {
        if (this.busy && this.caption != null && this.logger != null) {
            this.logger.runCommand(this.caption, StringLookup.get(31392));
        }
    }
    
    public void mousePressed(final MouseEvent mouseEvent) {
        this.hasSelection = true;
        this.pressX = mouseEvent.getX();
        this.pressY = mouseEvent.getY();
        this.clickPending = false;
        final int modifiers = mouseEvent.getModifiers();
        final boolean b = (modifiers & 0x1) != 0x0;
        final boolean b2 = (modifiers & 0x8) != 0x0;
        final boolean b3 = (modifiers & 0x2) != 0x0;
        final boolean b4 = (modifiers & 0x10) != 0x0;
        if ((b2 || b) && b4) {
            if (this.logger != null) {
                String s = StringLookup.get(26096);
                if (b2) {
                    s = StringLookup.get(26515);
                }
                else if (mouseEvent.getClickCount() >= 2) {
                    s = StringLookup.get(26576);
                }
                AppContext.dispatchMouseAction(this.logger, null, null, this, s, false, b2, b, b3, this.getPageTitle());
            }
        }
        else {
            final int n = mouseEvent.getX();
            final int n2 = mouseEvent.getY() + this.canvas.getScrollOffset();
            this.antialias = b4;
            this.canvas.repaint();
            this.clickPending = !this.canvas.handleClick(n, n2, b4, b, b3, b2, true);
        }
    }
    
    public void mouseReleased(final MouseEvent mouseEvent) {
        this.hasSelection = false;
        this.compact = false;
        this.dragging = false;
        final int n = mouseEvent.getX();
        final int n2 = mouseEvent.getY() + this.canvas.getScrollOffset();
        final int modifiers = mouseEvent.getModifiers();
        this.clickPending = !this.canvas.handleClick(n, n2, (modifiers & 0x10) != 0x0, (modifiers & 0x1) != 0x0, (modifiers & 0x2) != 0x0, (modifiers & 0x8) != 0x0, false);
        this.canvas.repaint();
        if (this.clickPending) {
            if (this.antialias) {
                this.canvas.requestFocus();
            }
            else if (this.popup != null) {
                this.popup.activate();
            }
            else if (this.frame != null && this.logger != null) {
                this.logger.bringToFront((Component) this.frame);
            }
            this.clickPending = false;
        }
    }
    
    public void mouseDragged(final MouseEvent mouseEvent) {
        this.clickPending = false;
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
    
    private final void updateHover(final boolean b) {
        final Set set = new HashSet();
        int n = 0;
        int n2 = 0;
        Rectangle currentBounds = null;
        try {
            for (int i = 0; i < this.regions.size(); ++i) {
                final Rectangle rectangle = (Rectangle)this.regions.elementAt(i);
                if (rectangle.inside(this.mouseX, this.mouseY)) {
                    final int n3 = this.activeRegionIds[i];
                    int n4 = 0;
                    int n5 = -1;
                    if (rectangle instanceof GridCell) {
                        final GridCell gridCell = (GridCell)rectangle;
                        n4 = ((gridCell.getLabel() != null && gridCell.getLabel().endsWith(StringLookup.get(31382))) ? 1 : 0);
                        if (n4 != 0) {
                            n5 = 0;
                        }
                        else {
                            n5 = gridCell.getRowIndex();
                        }
                    }
                    if (n5 != -1) {
                        n2 = n5;
                    }
                    else {
                        n2 = 12;
                    }
                    if (n4 != 0) {
                        set.clear();
                        n = 0;
                        currentBounds = null;
                    }
                    else {
                        set.add(new Integer(n3));
                        n = n3;
                        currentBounds = rectangle;
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        final boolean b2 = this.canvas != null && !this.sameSet(this.canvas.hoveredIds, set);
        if (b2 || (set.isEmpty() && this.activeHint != null)) {
            if (this.activeHint != null) {
                this.logger.tooltips.hide(this.activeHint);
                this.activeHint = null;
            }
            if (!set.isEmpty() && currentBounds instanceof GridCell) {
                final GridCell gridCell2 = (GridCell)currentBounds;
                if (gridCell2.isFixed()) {
                    final String extractTarget = this.extractTarget(gridCell2.getLabel());
                    if (extractTarget != null) {
                        this.activeHint = extractTarget + '|' + this.hashCode() + '|' + n;
                        final Rectangle mergeBounds = this.mergeBounds(currentBounds, n);
                        DockTarget dockTarget;
                        if (this.hoverOwner != null) {
                            dockTarget = this.hoverOwner;
                        }
                        else if (this.frame instanceof DockTarget) {
                            dockTarget = (DockTarget)this.frame;
                        }
                        else {
                            dockTarget = null;
                        }
                        if (dockTarget != null) {
                            final int column = gridCell2.getColumnIndex();
                            if (column >= 0) {
                                this.canvas.model.lookup(column, 2);
                            }
                            this.logger.tooltips.show(extractTarget, this.activeHint, this, dockTarget, mergeBounds, this.getHintContext());
                        }
                    }
                }
            }
        }
        if (b2 || b) {
            try {
                this.canvas.view.setCursor(Cursor.getPredefinedCursor(n2));
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            if (this.isHotspotSelected(this.activeAnchor) || n == this.activeAnchor) {
                this.repaintNeeded = true;
            }
            this.canvas.hoveredIds = set;
            this.canvas.repaint();
        }
    }
    
    private final boolean isHotspotSelected(final int n) {
        return this.canvas.hoveredIds.contains(new Integer(n));
    }
    
    private final boolean sameSet(final Set set, final Set set2) {
        return set.size() == set2.size() && set.containsAll(set2);
    }
    
    private final Rectangle mergeBounds(final Rectangle rectangle, final int n) {
        final Rectangle rectangle2 = new Rectangle(rectangle);
        try {
            for (int i = this.regions.size() - 1; i >= 0; --i) {
                final Rectangle rectangle3 = (Rectangle)this.regions.elementAt(i);
                if (this.activeRegionIds[i] == n && this.overlapsVertically(rectangle2, rectangle3)) {
                    rectangle2.add(rectangle3);
                }
            }
        }
        catch (Exception ex) {}
        return this.toComponentBounds(rectangle2);
    }
    
    private final boolean overlapsVertically(final Rectangle rectangle, final Rectangle rectangle2) {
        return (rectangle.y == rectangle2.y && rectangle.height == rectangle2.height) || (rectangle.y < rectangle2.y && rectangle.y + rectangle.height > rectangle2.y + rectangle2.height) || (rectangle.y > rectangle2.y && rectangle.y + rectangle.height < rectangle2.y + rectangle2.height);
    }
    
    private final String extractTarget(String s) {
        String s2 = null;
        if (s != null) {
            final String[] a = parseTagParts(s, true);
            if (a != null && a.length >= 2) {
                s = a[1];
                s2 = this.parseTarget(s);
                if (s2 == null && a.length >= 3) {
                    s = a[2];
                    s2 = this.parseTarget(s);
                }
            }
        }
        return s2;
    }
    
    private final String parseTarget(final String s) {
        if (s != null && s.startsWith(StringLookup.get(10014))) {
            return encodeText(s.substring(3));
        }
        if (s != null && s.startsWith(StringLookup.get(25829))) {
            final String substring = s.substring(4);
            final int index = substring.indexOf(58);
            return encodeText((index > -1) ? substring.substring(0, index) : substring);
        }
        if (s != null && s.startsWith(StringLookup.get(31375))) {
            return encodeText(s.substring(6));
        }
        return null;
    }
    
    private final Rectangle toComponentBounds(final Rectangle rectangle) {
        final Rectangle bounds = this.getBounds();
        final Rectangle rectangle2 = new Rectangle();
        rectangle2.x = rectangle.x + bounds.x;
        rectangle2.y = rectangle.y + bounds.y;
        rectangle2.width = rectangle.width;
        rectangle2.height = rectangle.height;
        return rectangle2;
    }
    
    public void mouseMoved(final MouseEvent mouseEvent) {
        this.trackMouse(mouseEvent);
        if (this.anchor != null) {
            this.logger.tooltips.show(null, this.anchor, this, null, null, null);
        }
    }
    
    public void keyTyped(final KeyEvent keyEvent) {
        this.forwardKeyEvent(keyEvent);
    }
    
    public void keyReleased(final KeyEvent keyEvent) {
        this.forwardKeyEvent(keyEvent);
        this.canvas.model.refresh();
    }
    
    public void keyPressed(final KeyEvent keyEvent) {
        if (!this.forwardKeyEvent(keyEvent)) {
            int n = this.canvas.getScrollOffset();
            final int d = this.document.getVisibleAmount();
            final int b = this.document.getMaximum();
            switch (keyEvent.getKeyCode()) {
                case 33: {
                    n -= d;
                    this.autoScroll = false;
                    break;
                }
                case 34: {
                    n += d;
                    this.autoScroll = false;
                    break;
                }
                case 38: {
                    n -= 18;
                    this.autoScroll = false;
                    break;
                }
                case 40: {
                    n += 18;
                    this.autoScroll = false;
                    break;
                }
            }
            if (n < 0) {
                n = 0;
            }
            if (n > b - d) {
                n = b - d;
            }
            this.document.setValue(n);
            this.canvas.setScrollOffset(n);
            if (n == b - d) {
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
            final GridItem g = this.canvas.getItem(this.selectedIndex);
            if (g != null) {
                switch (keyEvent.getID()) {
                    case 401: {
                        g.keyPressed(keyEvent);
                        break;
                    }
                    case 400: {
                        g.keyTyped(keyEvent);
                        break;
                    }
                    case 402: {
                        g.keyReleased(keyEvent);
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
        if (keyEvent.getID() == 401 && keyEvent.getKeyCode() == 9 && !keyEvent.isAltDown() && !keyEvent.isControlDown()) {
            this.canvas.moveFocus(keyEvent.isShiftDown());
        }
    }
    
    public void componentResized(final ComponentEvent componentEvent) {
        this.updateScroll();
        this.canvas.repaint();
    }
    
    public void updateScroll() {
        final int b = this.document.getMaximum();
        final int d = this.document.getVisibleAmount();
        final int c = this.document.getValue();
        final int g = this.canvas.getContentHeight();
        final int height = this.getSize().height;
        int n;
        if (b == d) {
            n = 0;
        }
        else {
            n = c * (g - height) / (b - d);
        }
        if (this.active) {
            n = g - height;
            if (n < 0) {
                n = 0;
            }
        }
        this.canvas.setScrollOffset(n);
        this.document.setValues(n, height, 0, g);
        this.document.setBlockIncrement(this.document.getVisibleAmount());
        if (n == g - height || height > g) {
            this.setActive(true);
        }
        else {
            this.setActive(false);
        }
    }
    
    public void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
        this.adjusting = true;
        this.scrollTo(this.document.getValue());
    }
    
    public void scrollBy(final int n) {
        if (n != 0) {
            this.scrollTo(this.canvas.getScrollOffset() + n);
        }
    }
    
    public void resetItems() {
        final Enumeration<ListView.Item> elements = this.canvas.items.elements();
        while (elements.hasMoreElements()) {
            final ListView.Item item = elements.nextElement();
            item.setAge(1000000000);
            item.shownAge = item.getAge();
        }
        this.canvas.repaint();
    }
    
    public void scrollTo(final int n) {
        this.autoScroll = false;
        this.canvas.setScrollOffset(n);
        if (n >= this.document.getMaximum() - this.document.getVisibleAmount()) {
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
        Object[] array = (Object[])colorCache.get(key);
        if (array == null) {
            CodeViewPanel.toolkit.getFontMetrics(CodeViewPanel.defaultFont2);
            final FontMetrics fontMetrics = CodeViewPanel.toolkit.getFontMetrics(key);
            final int height = fontMetrics.getHeight();
            final int descent = fontMetrics.getDescent();
            array = new Object[] { fontMetrics, new Integer(height), new Integer(descent) };
            colorCache.put(key, array);
        }
        return array;
    }
    
    public static FontMetrics getFontMetrics2(final Font font) {
        return (FontMetrics)getFontData(font)[0];
    }
    
    public static String truncateText(final String s, final int n, final Font font, final String s2) {
        return truncateWithSuffix(s, n, font, s2, (FontMetrics)getFontData(font)[0]);
    }
    
    public static String truncateWithSuffix(final String s, final int n, final Font font, final String s2, final FontMetrics fontMetrics) {
        String s3;
        if (fontMetrics.stringWidth(s) <= n) {
            s3 = s;
        }
        else {
            int n2 = 0;
            int n3 = fontMetrics.stringWidth(s2);
            while (n3 < n && n2 < s.length()) {
                n3 += fontMetrics.charWidth(s.charAt(n2));
                ++n2;
            }
            s3 = s.substring(0, n2) + s2;
        }
        return s3;
    }
    
    public static String[] wrapLines(final String s, final int n, final Font font, final FontMetrics fontMetrics, final int n2, final String s2) {
        String[] array = wrapText(s, n, fontMetrics);
        if (array.length > n2) {
            final String[] array2 = new String[n2];
            for (int i = 0; i < n2; ++i) {
                array2[i] = array[i];
                if (i == n2 - 1) {
                    array2[i] = truncateText(array2[i], n - 5, font, s2);
                }
            }
            array = array2;
        }
        return array;
    }
    
    // Word-wraps the text into lines no wider than n; over-wide words are split
    public static String[] wrapText(final String s, final int n, final FontMetrics fontMetrics) {
        if (s == null) {
            return new String[0];
        }
        final Vector<String> vector = new Vector<String>();
        final StringBuffer sb = new StringBuffer();
        final int n2 = 32;
        String[] a = AppContext.split(s, (char)n2);
        final int stringWidth = fontMetrics.stringWidth(String.valueOf((char)n2));
        int n3 = 0;
        int n4 = 0;
        int stringWidth2 = 0;
        int n5 = stringWidth;
        for (int i = 0; i < a.length; ++i) {
            if (i == a.length - 1 && !s.endsWith(String.valueOf((char)n2))) {
                n5 = 0;
            }
            stringWidth2 = fontMetrics.stringWidth(a[i]) + n5;
            if (stringWidth2 > n) {
                int n6 = a[i].length() - 1;
                for (int partWidth = Integer.MAX_VALUE; n6 >= 0 && partWidth > n; partWidth = fontMetrics.stringWidth(a[i].substring(0, n6)), --n6) {}
                if (n6 > 0) {
                    final String[] array = new String[a.length + 1];
                    for (int j = 0; j < i; ++j) {
                        array[j] = a[j];
                    }
                    array[i] = a[i].substring(0, n6);
                    array[i + 1] = a[i].substring(n6);
                    if (i + 1 < a.length) {
                        for (int k = i + 1; k < a.length; ++k) {
                            array[k + 1] = a[k];
                        }
                    }
                    a = array;
                    --i;
                    continue;
                }
            }
            n4 += stringWidth2;
            if (n4 > n) {
                for (int l = n3; l < i; ++l) {
                    sb.append(a[l]).append((char)n2);
                    ++n3;
                }
                vector.add(sb.toString());
                n4 = stringWidth2;
                sb.delete(0, sb.length());
            }
        }
        for (int n7 = n3; n7 < a.length; ++n7) {
            sb.append(a[n7]).append((char)n2);
            ++n3;
        }
        vector.add(sb.toString());
        n4 = stringWidth2;
        final String[] array2 = new String[vector.size()];
        for (int n8 = 0; n8 < vector.size(); ++n8) {
            array2[n8] = vector.elementAt(n8).toString();
        }
        return array2;
    }
    
    public static Font defaultFont(final boolean b, final boolean b2, final int n) {
        return namedFont(StringLookup.get(1431), b, b2, n);
    }
    
    public static Font namedFont(final String s, final boolean b, final boolean b2, final int n) {
        return AppContext.fontFamily(s).derive(b, b2, n);
    }
    
    public static Font fontFromFlags(final int n, final int n2, final int n3) {
        return defaultFont(n != 0, n2 != 0, n3);
    }
    
    public static Font namedFontFromFlags(final String s, final int n, final int n2, final int n3) {
        return namedFont(s, n != 0, n2 != 0, n3);
    }
    
    public static Color readColor(final ChatMessage chatMessage) {
        final ChatMessage b = chatMessage.getChild((Object)StringLookup.get(31354));
        final int n = b.getInt(StringLookup.get(31360)) & 0xFF;
        final int n2 = b.getInt(StringLookup.get(31364)) & 0xFF;
        final int n3 = b.getInt(StringLookup.get(31370)) & 0xFF;
        return parseColor(n + StringLookup.get(18379) + n2 + StringLookup.get(18379) + n3);
    }
    
    public static Color colorByCode(final String s) {
        switch (s.charAt(0)) {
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
                if (s.length() < 3) {
                    return null;
                }
                return parseColor(s.substring(1, s.length() - 1));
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
            String s2 = null;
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
                s2 = s;
                s = sb.toString();
                color = (Color) colorCache.get(StringLookup.get(19469) + s);
            }
            if (color == null) {
                try {
                    final StringTokenizer stringTokenizer = new StringTokenizer(s, StringLookup.get(18379));
                    final int int1 = Integer.parseInt(stringTokenizer.nextToken());
                    final int int2 = Integer.parseInt(stringTokenizer.nextToken());
                    final int int3 = Integer.parseInt(stringTokenizer.nextToken());
                    int int4 = 255;
                    if (!AppContext.alphaDisabled && stringTokenizer.hasMoreTokens()) {
                        int4 = Integer.parseInt(stringTokenizer.nextToken());
                    }
                    if (int1 < 0 || int2 < 0 || int3 < 0 || int4 < 0 || int1 > 255 || int2 > 255 || int3 > 255 || int4 > 255 || (!s.equals("" + int1 + ',' + int2 + ',' + int3) && !s.equals("" + int1 + ',' + int2 + ',' + int3 + ',' + int4))) {
                        return null;
                    }
                    if (int4 < 255) {
                        color = new Color(int1, int2, int3, int4);
                    }
                    else {
                        color = new Color(int1, int2, int3);
                    }
                }
                catch (Exception ex) {
                    return null;
                }
                colorCache.put(StringLookup.get(19469) + s, color);
            }
            if (s2 != null) {
                colorCache.put(StringLookup.get(19469) + s2, color);
            }
        }
        return color;
    }
    
    public void setAffixes(final String hint, final String description) {
        this.hint = hint;
        this.description = description;
    }
    
    public void setListener(final StringResolver layoutInfo) {
        this.layoutInfo = layoutInfo;
    }
    
    public void showLabel(final String s) {
        if (this.hint != null) {
            this.renderMarkup(this.hint + s + this.description, true, false);
        }
        else {
            this.showText(s);
        }
    }
    
    public void showText(final String s) {
        this.renderMarkup(s, true, true);
    }
}
