package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CodeViewPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, ImageCollector, PropertyChangeListener
{
    private static final Object               lock                       = StringLookup.get(30278);
    public DataSource                         document                   = null;
    public Board                              canvas                     = null;
    private ImageSource                       backgroundImage            = null;
    private Layout                            layout;
    public final PropertyChangeSupport        propertyChanges            = new PropertyChangeSupport(this);
    private int                               mode2                      = 0;
    private ImageSource                       firstImage                 = null;
    private ImageSource                       disabledImage              = null;
    private String                            title                      = null;
    private String                            statusText                 = null;
    private Rectangle                         bounds2                    = null;
    private boolean                           animating2                 = false;
    private boolean                           dragging2                  = false;
    private String                            hintKey                    = null;
    private short                             activeAnchor               = -1;
    public Color                              highlightColor             = null;
    private int                               height;
    private int                               anchorRow;
    private Color                             background3                = new Color(192, 192, 192);
    private Color                             background                 = this.background3;
    private Color                             accentColor;
    private Color                             accentColor2;
    public Color                              borderColor                = null;
    public Color                              textColor                  = Color.white;
    private Color                             selectionColor             = new Color(49, 106, 197);
    private Color                             caretColor                 = Color.white;
    private Color                             borderColor2               = new Color(28, 81, 128);
    private Color                             okColor                    = new Color(33, 161, 33);
    private Color                             disabledColor              = new Color(210, 210, 210);
    public String                             blueCode                   = StringLookup.get(12113);
    private int                               alphaPercent               = 0;
    private Color                             borderColor3               = null;
    private int                               anchorIndex                = -1;
    private static final String               blankText29                = newEmptyString();
    private static final String               blankText30                = newEmptyString();
    public static final String                beginMarker2               = new StringBuilder().append('\u0000').append('\uE100').toString();
    public static final String                endMarker                  = new StringBuilder().append('\u0000').append('\uE199').toString();
    private TextUtil                          logger                     = null;
    private Frame                             frame                      = null;
    private ContentSource                     contentSource;
    public boolean                            busy                       = false;
    private int                               anchorLine                 = -1;
    private int                               anchorColumn               = -1;
    private boolean                           active                     = true;
    private boolean                           disabled                   = false;
    private boolean                           allowGrowth                = false;
    private boolean                           highlighted                = false;
    public volatile boolean                   repaintNeeded              = true;
    private volatile boolean                  animating                  = true;
    public String                             caption                    = null;
    private Hashtable                         cache;
    private String                            anchor;
    private DockTarget                        pendingAction;
    private String                            forbiddenChars;
    private Hashtable                         attributes                 = new Hashtable();
    private ClickListener                     listener;
    private boolean                           autoRepaint                = true;
    private boolean                           hovered;
    public static final Font                  defaultFont2               = new Font(StringLookup.get(18005), 0, 1);
    private Color                             background2;
    private Color                             activeColor;
    private short                             maxBuffer;
    private Boolean                           override;
    private Cursor                            hoverCursor;
    private static final byte[]               lookupTable                = {41, 51, 61, 67, 72, 77, 82, 87};
    private long                              flashTime;
    public boolean                            editable;
    private Color                             fillColor;
    private boolean                           fillBackground;
    private Hashtable                         attributes2;
    private int                               layer;

    private static class ParsedValues
    {
        final String[]  segments;
        final Hashtable options;

        public ParsedValues(String[] segments, Hashtable options)
        {
            this.segments = segments;
            this.options = options;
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
        String[] segments = TextUtil.split(input, '|', true);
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
        return this.override != null ? this.override : defaultValue;
    }

    private final short allocateId()
    {
        short id;

        do
        {
            id = this.maxBuffer++;
        }
        while (this.canvas.hasEntry(id));

        return id;
    }

    private final short registerId(String s)
    {
        short id = this.allocateId();
        this.canvas.fontCache.put(s, new Integer(id));
        return id;
    }

    public void reset()
    {
        this.canvas.layoutText("", defaultFont2, this.background2, new int[]
        { 1 });
        this.canvas.drawEmptyPage();
        this.setCursorIndex(-1);
        this.canvas.drawEmptyPage();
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
        this.anchorLine = width;
        this.anchorColumn = height;
    }

    public Dimension getPreferredDimensions()
    {
        return new Dimension(this.anchorLine, this.anchorColumn);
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
        return this.anchorLine >= 0 && this.anchorColumn >= 0 ? new Dimension(this.anchorLine, this.anchorColumn) : super.preferredSize();
    }

    public void setInteractive(boolean interactive)
    {
        this.disabled = !interactive;
        this.applyCurrentStyle();
    }

    private final void applyCurrentStyle()
    {
        this.scrollTo(this.canvas.getPageWidth());
    }

    public void setActive(boolean active)
    {
        if (this.disabled)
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
        if (this.busy && this.caption != null)
        {
            this.canvas.eventTarget.setCursor(this.hoverCursor);
        }
        this.setRenderHelper(event);
        this.setHovered(true);
        TextUtil.hoverTracker.handler.track(this.canvas);
        if (this.anchor != null)
        {
            this.logger.linkHandler.handle(null, this.anchor, this, null, null, null);
        }
    }

    public void setHovered(boolean hovered)
    {
        this.hovered = hovered;
        if (this.accentColor != null)
        {
            this.repaintNeeded = true;
            this.canvas.repaint();
        }
    }

    private final boolean dispatchAction(String action, boolean firstFlag, boolean secondFlag, boolean thirdFlag)
    {
        if (this.getOutline() != null && this.getOutline().handle(this.logger, this.contentSource, this.frame, this, action, false, firstFlag, secondFlag, thirdFlag))
        {
            return false;
        }
        else if (TextUtil.dispatch(this.logger, this.contentSource, this.frame, this, action, false, firstFlag, secondFlag, thirdFlag, this.getPageTitle()))
        {
            return false;
        }
        else
        {
            this.logger.record(this.getTargetName(), action);
            return true;
        }
    }

    private final String getTargetName()
    {
        return this.contentSource == null ? null : this.contentSource.getName();
    }

    public static boolean drawImageLayout(Graphics graphics, ImageSource image, int mode, int pWidth, int pHeight, Rectangle bounds, boolean flag, ImageObserver observer)
    {
        if (image != null && image.isLoaded())
        {
            int scale = mode >> '\u0004';
            int overridingWidth = scale > 0 ? scale : 1;
            int ix = image.getWidth(observer);
            int iy = image.getHeight(observer);
            int i = 0;
            int j;

            if (ix > 0 && iy > 0)
            {
                switch (mode & 15)
                {
                case 1:
                    for (i = 0; i < pHeight; i += iy * overridingWidth)
                    {
                        for (j = 0; j < pWidth; j += ix * overridingWidth)
                        {
                            flag = graphics.drawImage(image.getDisplayImage(), j, i, ix * overridingWidth, iy * overridingWidth, observer);
                        }
                    }
                    break;

                case 2:
                    // every other row is shifted by half a tile
                    for (int row = 0; row < pHeight; row += iy * overridingWidth)
                    {
                        for (j = i != 0 ? -ix * overridingWidth / 2 : 0; j < pWidth; j += ix * overridingWidth)
                        {
                            flag = graphics.drawImage(image.getDisplayImage(), j, row, ix * overridingWidth, iy * overridingWidth, observer);
                        }
                        i = i == 0 ? 1 : 0;
                    }
                    break;

                case 3:
                    // every other column is shifted by half a tile
                    for (int column = 0; column < pWidth; column += ix * overridingWidth)
                    {
                        for (j = i != 0 ? -iy * overridingWidth / 2 : 0; j < pHeight; j += iy * overridingWidth)
                        {
                            flag = graphics.drawImage(image.getDisplayImage(), column, j, ix * overridingWidth, iy * overridingWidth, observer);
                        }
                        i = i == 0 ? 1 : 0;
                    }
                    break;

                case 4:
                    i = (pWidth - ix * overridingWidth) / 2;
                    j = (pHeight - iy * overridingWidth) / 2;
                    flag = graphics.drawImage(image.getDisplayImage(), i, j, ix * overridingWidth, iy * overridingWidth, observer);
                    break;

                case 5:
                    i = pWidth - ix * overridingWidth;
                    j = 0;
                    flag = graphics.drawImage(image.getDisplayImage(), i, j, ix * overridingWidth, iy * overridingWidth, observer);
                    break;

                case 6:
                    j = (iy * pWidth + (ix >> 1)) / ix;
                    int overridingHeight = pWidth;

                    if (j < pHeight)
                    {
                        overridingHeight = (ix * pHeight + (iy >> 1)) / iy;
                        j = pHeight;
                    }

                    if (overridingWidth == 2)
                    {
                        flag = graphics.drawImage(image.getDisplayImage(), pWidth - overridingHeight, 0, overridingHeight, j, observer);

                        if (bounds != null)
                        {
                            bounds.x = bounds.x * overridingHeight / ix;
                            bounds.y = bounds.y * overridingHeight / ix;
                            bounds.width = bounds.width * overridingHeight / ix;
                            bounds.height = bounds.height * overridingHeight / ix;
                            bounds.x += pWidth - overridingHeight;
                        }
                    }
                    else
                    {
                        flag = graphics.drawImage(image.getDisplayImage(), (pWidth - overridingHeight) / 2, (pHeight - j) / 2, overridingHeight, j, observer);
                    }
                    break;

                case 7:
                    j = (iy * pWidth + (ix >> 1)) / ix;
                    int overridingHeight2 = pWidth;

                    if (j > pHeight)
                    {
                        overridingHeight2 = (ix * pHeight + (iy >> 1)) / iy;
                        j = pHeight;
                    }

                    flag = graphics.drawImage(image.getDisplayImage(), (pWidth - overridingHeight2) / 2, (pHeight - j) / 2, overridingHeight2, j, observer);
                    break;

                case 8:
                    j = (iy * pWidth + (ix >> 1)) / ix;
                    i = 0;

                    if (overridingWidth != 2)
                    {
                        if (overridingWidth == 3)
                        {
                            i = pHeight - j;
                        }
                        else
                        {
                            i = (pHeight - j) / 2;
                        }
                    }
                    flag = graphics.drawImage(image.getDisplayImage(), 0, i, pWidth, j, observer);
                    break;

                case 11:
                    i = (pWidth - ix * overridingWidth) / 2;
                    j = pHeight - iy * overridingWidth;
                    flag = graphics.drawImage(image.getDisplayImage(), i, j, ix * overridingWidth, iy * overridingWidth, observer);
                    break;

                default:
                    flag = graphics.drawImage(image.getDisplayImage(), 0, 0, pWidth, pHeight, observer);
                }
            }
        }
        return flag;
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
    public static void drawShadowedBox(CodeViewPanel componentToDrawOn, Graphics g, int x, int y, ImageSource image, int padding, int shadowWidth, int shadowSteps, Color borderColor, Color fillColor, Dimension boxSize)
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
                byte alphaStep = lookupTable[(i << 3) / shadowSteps];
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
    public static void drawRoundedBoxAutoArc(Graphics g, Color color2, Color color, int x, int y, int width, int height)
    {
        drawRoundedBox(g, color2, color, x, y, width, height, Math.min(Math.min(width * 3 / 5, height * 3 / 5), 25));
    }

    /**
     * Draws a rounded corner box with the given corner arc.
     */
    public static void drawRoundedBox(Graphics g, Color color2, Color color, int x, int y, int width, int height, int arc)
    {
        if (TextUtil.directDraw)
        {
            fillRoundedBox(g, color2, color, x, y, width, height, arc);
        }
        else
        {
            try
            {
                drawRoundedBoxSafe(g, color2, color, x, y, width, height, arc);
            }
            catch (Exception ex)
            {
                ;
            }
        }
    }

    private static void drawRoundedBoxSafe(Graphics g, Color color2, Color color, int x, int y, int width, int height, int arc)
    {
        boolean printing = TextUtil.isPrinting(g);

        if (!printing)
        {
            TextUtil.setPrinting(g, true);
        }
        fillRoundedBox(g, color2, color, x, y, width, height, arc);
        TextUtil.setPrinting(g, printing);
    }

    /**
     * Draws a rounded corner rectangle.
     */
    public static void fillRoundedBox(Graphics graphics, Color color2, Color color, int x, int y, int width, int height, int arc)
    {
        if (color2 != null)
        {
            graphics.setColor(color2);
            graphics.fillRoundRect(x, y, width, height, arc, arc);
        }
        if (color != null && color2 != color)
        {
            graphics.setColor(color);
            graphics.drawRoundRect(x, y, width, height, arc, arc);
        }
    }

    /**
     * Returns image size in a dimensions object.
     */
    public Dimension measureImage(ImageSource image, ImageObserver p2, int mode)
    {
        Dimension size = new Dimension();
        int imageWidth = image.scale(p2, mode);
        size.width = image.getWidthFor(p2, mode);
        size.height = image.getScaledHeight(p2);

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

    private final Dimension measureImageSize(ImageSource image, ImageObserver observer, int mode)
    {
        Dimension size = new Dimension();

        size.width = image.scale(observer, mode);
        size.height = image.scaledWidth(observer);
        int maxSize = image.getIntOr(StringLookup.get(2481), -1);

        if (maxSize >= 0)
        {
            size.width = maxSize;
            size.height = maxSize;
        }

        this.applyScaleLimits(image, size);
        return size;
    }

    private final void applyScaleLimits(ImageSource image, Dimension size)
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
        this.fillColor = color;
        this.editable = true;
        this.fillBackground = reverse;
        this.repaintNeeded = true;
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
            if (this.fillBackground)
            {
                elapsed = 750L - elapsed;
            }
            painted = fillFade(graphics, 0, 0, width, height, this.fillColor, (float) elapsed / 750.0F);
        }
        if (!painted)
        {
            this.editable = false;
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
        this.anchorIndex = index;
    }

    /**
     * Sets additional menu items for the panel.
     */
    public void setMenuItems(Hashtable menuItems)
    {
        this.attributes2 = menuItems;
        this.repaint();
    }

    /**
     * Stops animation from the panel.
     */
    public void pauseAnimation()
    {
        this.animating = false;
    }

    /**
     * Resumes animation and repaints the panel.
     */
    public void resumeAnimation()
    {
        this.animating = true;
        this.repaint();
    }

    /**
     * Sets the border tint.
     */
    public void setBorderTint(Color tint)
    {
        this.activeColor = tint;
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
            Object[] entry = this.cache == null ? null : (Object[]) this.cache.get(nameKey);
            Object memory = entry == null ? new Integer(0) : entry[2];

            styles.put(nameKey, new Object[]
            {
                colors, new Integer(elem.getInt(StringLookup.get(30382))), memory
            });
        }
        this.cache = styles;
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
        this.cache = null;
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
                this.borderColor3 = null;
            }
            else
            {
                int c1 = this.background2.getRed();
                int c2 = this.background2.getGreen();
                int c3 = this.background2.getBlue();
                this.borderColor3 = new Color(c1, c2, c3, this.alphaPercent * 255 / 100);
            }
        }
        catch (Throwable error)
        {
            this.borderColor3 = null;
        }
    }

    /**
     * Returns a base36-formatted value.
     */
    public static String toBase36(long n)
    {
        return Long.toString(n, '\u0024');
    }

    public void setFontColor(Color color)
    {
        this.background2 = color;
        this.updateTranslucentColor();
    }

    public Color getFontColor()
    {
        return this.background2;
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
        if (this.logger != null)
        {
            TextUtil echo = this.logger;
            String sb = StringLookup.get(30300);
            String ws = StringLookup.get(30314);
            int pageWidth = this.getSize().width;

            sb = sb + StringLookup.get(30327) + echo.text(118) + StringLookup.get(30338) + message + StringLookup.get(30361) + Math.max(150, Math.min(300, pageWidth - 40)) + StringLookup.get(30369);
            sb = sb + ws;

            this.renderMarkup(sb, false, false);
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
        return this.highlighted;
    }

    public void setHighlighted(boolean flag)
    {
        this.highlighted = flag;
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
        return this.anchor;
    }

    /**
     * Sets the value under hover.
     */
    public void setHoverUrl(String value)
    {
        this.anchor = value;
    }

    /**
     * Returns the index of the character under the given co-ordinates.
     */
    public int lookupValue(int x, int y, boolean isEndOfValue)
    {
        return this.canvas.headerBlock.charIndexAt(x, y, isEndOfValue);
    }

    public ClickListener getPageStyle()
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
            Enumeration enumeration = this.canvas.cache.keys();

            while (enumeration.hasMoreElements())
            {
                Object object = this.canvas.cache.get(enumeration.nextElement());

                if (object != null)
                {
                    Object value = ((Board.LineLayout) object).byIndex.remove(event.getNewValue());
                    if (value != null && !((Board.LineLayout) object).byIndex.containsValue(value))
                    {
                        ((Board.LineLayout) object).byKey.remove(value);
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
        this.layer = layerIndex;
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
    public ContentSource getDocument()
    {
        return this.contentSource;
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
        return this.canvas.getPageIndex();
    }

    public void setLocked(boolean locked)
    {
        this.allowGrowth = locked;
    }
}
