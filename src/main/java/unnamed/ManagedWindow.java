package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Encapsulates the state of a window which is managed
 */
public class ManagedWindow {
    /**
     * Holds the panel, its frame components, timing marks and bounds for one managed window.
     */
    final String name;
    final String key;
    CodeViewPanel window;
    Component[] components;
    private final byte layer;
    private Rectangle baseBounds;
    // an expiration timestamp (can be reset)
    long expiresAt;

    // the state of the window... this is updated as it changes.
    byte state;

    // the target we dock to
    DockTarget anchor;

    // the position mode of this window
    WindowMode mode;

    // extra data attached to the specific window
    Object userData = WindowMode.NONE;

    // if != 0, the time that this window model was started
    long startTime;

    // if != 0, the time that this window model ended
    long endTime;

    // if != 0, the time that the resize was started.
    long resizeStartTime;

    // if != 0, the time that the resize ended.
    long resizeEndTime;

    // the current bounds of the window frame
    Rectangle bounds;

    private final boolean visible;
    public final String title;

    public ManagedWindow(String name, String key, AppContext appContext, DockTarget anchor, byte layer,
            Rectangle baseBounds, boolean visible, WindowMode mode, String title) {
        this.name = name;
        this.key = key;
        this.layer = layer;
        this.baseBounds = baseBounds;
        this.visible = visible;

        setMode(mode);
        setAnchor(anchor);

        // The panel is created hidden at 100,100 with the theme popup size.
        window = new CodeViewPanel(appContext, 1500, 10000, true, true, false, key);
        window.setPendingAction(anchor);
        if (anchor != null) {
            window.setOwner(null, anchor.getFrame());
        }

        Dimension size = appContext.theme.popup.size;
        window.setBounds(100, 100, size.width, size.height);
        bounds = window.getBounds();
        window.setVisible(false);

        this.title = title;

        int borderSize = appContext.theme.popup.borderSize;
        // Grown by the border on every side before the frame components are built, so they
        // surround the panel.
        bounds.grow(borderSize, borderSize);
        components = WindowFactory.createComponents(StringLookup.get(3208), window, bounds, borderSize);

        // Moves everything from the grown bounds to the popup size at 0,0.
        setBounds(new Rectangle(size));
        window.propertyChanges.addPropertyChangeListener(appContext.windowPropertyListener);
    }

    public boolean isVisible() {
        return visible;
    }

    public String getKey() {
        return key;
    }

    public Component[] getComponents() {
        return components;
    }

    public CodeViewPanel getWindow() {
        return window;
    }

    public long getRemainingMillis() {
        // Never below 1 ms, even after expiry.
        return Math.max(expiresAt - System.currentTimeMillis(), 1L);
    }

    /**
     * Returns the target to anchor to
     * 
     * @return the target to anchor to
     */
    public DockTarget getAnchor() {
        return anchor;
    }

    /**
     * Sets the amount of time until this window expires
     */
    public void setExpiry(long time) {
        expiresAt = System.currentTimeMillis() + time;
    }

    /**
     * Sets the time stamp when this window expires
     */
    public void setExpiresAt(long time) {
        expiresAt = time;
    }

    /**
     * Sets the state of the window
     */
    public void setState(byte state) {
        this.state = state;
    }

    /**
     * Sets the anchor
     */
    public void setAnchor(DockTarget anchor) {
        this.anchor = anchor;
    }

    /**
     * Returns the base bounds
     */
    public Rectangle getBaseBounds() {
        return baseBounds;
    }

    /**
     * Sets the mode
     */
    public void setMode(WindowMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the mode
     */
    public WindowMode getMode() {
        return mode;
    }

    /**
     * Returns the user data
     */
    public Object getUserData() {
        return userData;
    }

    /**
     * Returns the size
     */
    public Dimension getSize() {
        return bounds.getSize();
    }

    /**
     * Sets the new bounds
     */
    public void setBounds(Rectangle bounds) {
        // Locks on the key string; any other code that locks on the same string instance shares
        // this lock.
        synchronized (this.key) {
            // The result is overwritten on the next line; only the component moves matter.
            this.bounds = relayoutComponents(this.bounds, bounds, getWindow(), components);
            this.bounds = bounds;
        }
    }

    /**
     * Moves and resizes the components by the difference between the current and the new bounds
     */
    public static Rectangle relayoutComponents(Rectangle currentBounds, Rectangle bounds, Component window,
            Component[] components) {
        Rectangle windowBounds = window.getBounds();
        // The panel's vertical midpoint decides whether a thin component belongs to the top or
        // bottom edge.
        int middle = windowBounds.y + windowBounds.height / 2;

        int dx = bounds.x - currentBounds.x;
        int dy = bounds.y - currentBounds.y;
        int dw = bounds.width - currentBounds.width;
        int dh = bounds.height - currentBounds.height;

        for (int i = 0; i < components.length; i++) {
            Rectangle componentBounds = components[i].getBounds();
            // Components taller than 10 px take the full change. Thin components below the
            // midpoint move by dy+dh, and those above move by dy; both only widen.
            if (componentBounds.height > 10) {
                // window. full size
                shiftComponent(dx, dy, dw, dh, components[i]);
            } else if (componentBounds.y > middle) {
                // below
                shiftComponent(dx, dy + dh, dw, 0, components[i]);
            } else {
                // above
                shiftComponent(dx, dy, dw, 0, components[i]);
            }
        }

        return bounds;
    }

    private static void shiftComponent(int dx, int dy, int dw, int dh, Component component) {
        Rectangle rect = component.getBounds();
        rect.x += dx;
        rect.y += dy;
        rect.width += dw;
        rect.height += dh;
        component.setBounds(rect);
    }

    /**
     * Sets the size
     */
    public void setSize(int width, int height) {
        Rectangle rect = new Rectangle(bounds);
        rect.width = width;
        rect.height = height;
        setBounds(rect);
    }

    /**
     * Returns the bounds
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Sets the display component
     */
    public void setWindow(CodeViewPanel window) {
        this.window = window;
    }

    /**
     * Sets the components
     */
    public void setComponents(Component[] components) {
        this.components = components;
    }

    /**
     * Marks the start time of the window
     */
    public void markStart() {
        // Only the first call records a time; the later mark methods follow the same rule.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Marks the end time of this window
     */
    public void markEnd() {
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
        }
    }

    /**
     * Marks the start of a resize
     */
    public void markResizeStart() {
        if (resizeStartTime == 0) {
            resizeStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Marks the end of a resize
     */
    public void markResizeEnd() {
        if (resizeEndTime == 0) {
            resizeEndTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the time between start and end, or -1 if not started
     */
    public long getElapsed() {
        // Returns -1 if not started. If started but not ended, endTime is 0, so the value clamps
        // to 0.
        return startTime == 0 ? -1 : Math.max(endTime - startTime, 0);
    }

    /**
     * Returns the duration of the last resize
     */
    public long getResizeDuration() {
        // Returns 0 unless both the start and end marks are set in order.
        return Math.max(resizeEndTime - resizeStartTime, 0);
    }
}
