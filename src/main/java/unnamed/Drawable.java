/*
 * Holds a stage widget's pose as a queue of keyframes that advance with time, and paints it with
 * that pose applied. advance is the one step that starts, loops and retires queued frames, and
 * both currentFrame and render go through it, so a query such as getBounds moves the queue on just
 * as a paint does. previous keeps the last reached pose, and center stands in until one exists.
 * ComponentFactory sets the graphics factory and image observer when it adds the drawable, and
 * feeds it mouse events through processMouseEvent and hover.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.Vector;

/**
 * A widget painted on a stage: it has a layer, a name, a centre, a size and keyframes that move,
 * scale, turn and fade it over time.
 */
public abstract class Drawable implements ImageCollector {
    /**
     * Fixed at construction; ComponentFactory orders its paint list and hit tests by it, with
     * higher layers on top.
     */
    private final int layer;
    private final String name;
    protected int width;
    protected int height;
    /**
     * Zero or less means no clipping; a positive value clips paint to that width.
     */
    private int maxWidth = 0;
    private Keyframe center;
    /**
     * The last finished frame or the pose saved by clearKeyframes; while null, center stands in.
     */
    private Keyframe previous;
    /**
     * Queue of frames whose head is the running one; guarded by this object's lock.
     */
    private final Vector keyframes = new Vector();
    private final Vector mouseListeners = new Vector();
    private Cursor cursor;
    private String group;
    private GraphicsFactory graphicsFactory;
    private ImageObserver imageObserver;

    public Drawable(int layer, String name) {
        this.layer = layer;
        this.name = name;
    }

    public int getLayer() {
        return layer;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setCenter(Keyframe center) {
        this.center = center;
    }

    public synchronized void addKeyframe(Keyframe frame) {
        keyframes.addElement(frame);
    }

    /**
     * Drops the queued frames; the drawable keeps the place it has reached.
     */
    public synchronized void clearKeyframes() {
        // The blended pose is taken before the queue is emptied, so the next added frame merges
        // from where the drawable stands instead of jumping back to the last finished frame.
        Keyframe shown = currentFrame(System.nanoTime());
        keyframes.removeAllElements();
        previous = shown;
    }

    /**
     * A looping frame with a positive duration never leaves the queue, so this stays true and
     * ComponentFactory keeps repainting.
     */
    public synchronized boolean isAnimating() {
        return !keyframes.isEmpty();
    }

    /**
     * Starts, ends and loops the queued frames for the given time and returns the running one, or
     * null when none runs.
     */
    private final Keyframe advance(long now) {
        while (!keyframes.isEmpty()) {
            Keyframe frame = (Keyframe) keyframes.firstElement();
            // A startTime of 0 marks a frame that has not started; it is merged from the pose
            // before it, then its clock starts.
            if (frame.startTime == 0) {
                frame.mergeFrom(previous != null ? previous : center);
                frame.start(now);
                frame.fireOnStart(this);
            }
            if (!frame.isFinished(now)) {
                return frame;
            }
            if (frame.isLoop() && frame.duration > 0) {
                // Rewinds the start by whole durations, keeping the phase: start 100, now 2350,
                // duration 1000 gives elapsed 2250, remainder 250, new start 2100.
                frame.startTime = now - (now - frame.startTime) % frame.duration;
                return frame;
            }
            // A finished frame becomes previous and the loop moves to the next, so several frames
            // that have all elapsed are retired in one call.
            keyframes.removeElementAt(0);
            previous = frame;
            frame.fireOnEnd(this);
        }
        return null;
    }

    /**
     * The frame as it shows at the given time: the running frame blended from the one before it,
     * or the last reached frame, or the centre.
     */
    private final Keyframe currentFrame(long now) {
        Keyframe frame = advance(now);
        if (frame == null) {
            return previous != null ? previous : center;
        }
        Keyframe from = previous != null ? previous : center;
        // With neither a previous pose nor a centre there is nothing to blend from, so the running
        // frame is shown unblended.
        if (from == null) {
            return frame;
        }
        float position = frame.getProgress();
        if (frame.easing != null) {
            // now comes from System.nanoTime, so dividing the duration by 1000000 hands the easing
            // milliseconds.
            position = frame.easing.ease(position, frame.duration / 1000000l);
        }
        return frame.blendWith(from, position);
    }

    public synchronized Point2D getPosition() {
        Keyframe frame = currentFrame(System.nanoTime());
        return frame == null ? new Point2D.Float(0, 0) : new Point2D.Float(frame.x, frame.y);
    }

    public synchronized Rectangle getBounds() {
        Keyframe frame = currentFrame(System.nanoTime());
        int w = getWidth();
        int h = getHeight();
        if (frame == null) {
            return new Rectangle(-w / 2, -h / 2, w, h);
        }
        // The size is scaled and the box is centred on the frame's point: width 40 at scaleX 1.5
        // gives 60, starting at x - 30.
        w = Math.round(w * frame.scaleX);
        h = Math.round(h * frame.scaleY);
        return new Rectangle(frame.x - w / 2, frame.y - h / 2, w, h);
    }

    public boolean contains(int x, int y) {
        return getBounds().contains(x, y);
    }

    /**
     * Paints this drawable with its current keyframe applied; (0,0) of paint is its top-left corner.
     */
    public void render(PaintContext ctx) {
        // save with the restore in finally keeps this drawable's translation and clip from
        // reaching the drawables painted after it, even if paint throws.
        ctx.save();
        try {
            // Only picking the frame holds the lock; paint runs outside it.
            synchronized (this) {
                long now = ctx.getTime();
                Keyframe frame = advance(now);
                Keyframe from = previous != null ? previous : center;
                // With no running frame the resting pose is drawn as it is, with nothing to blend.
                if (frame == null) {
                    frame = from;
                    from = null;
                }
                if (frame == null) {
                    // With no pose at all the top-left goes to minus half the size, centring the
                    // drawable on the origin as getBounds assumes.
                    ctx.translate(-getWidth() / 2, -getHeight() / 2);
                } else if (from == null) {
                    frame.render(ctx, false, this);
                } else {
                    frame.renderBlended(from, ctx, false, this);
                }
            }
            if (maxWidth > 0) {
                ctx.clip(new Rectangle(0, 0, maxWidth, getHeight()));
            }
            paint(ctx);
        } finally {
            ctx.restore();
        }
    }

    protected void paint(PaintContext ctx) {
        paintItem(ctx);
    }

    protected void paintItem(PaintContext ctx) {
    }

    public void setGraphicsFactory(GraphicsFactory graphicsFactory) {
        this.graphicsFactory = graphicsFactory;
    }

    public GraphicsFactory getGraphicsFactory() {
        return graphicsFactory;
    }

    public void setImageObserver(ImageObserver imageObserver) {
        this.imageObserver = imageObserver;
    }

    public ImageObserver getImageObserver() {
        return imageObserver;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    /** The pointer moves on the host from one drawable to another: both are told, the host shows the new one's cursor; answers the new one. */
    static Drawable hover(Component host, Drawable from, Drawable to, MouseEvent e) {
        // Same drawable on both sides: no exit and enter events are sent and the cursor is left
        // alone.
        if (from == to)
            return to;
        if (from != null)
            from.processMouseEvent(new MouseEvent(host, MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), 0, false));
        if (to != null)
            to.processMouseEvent(new MouseEvent(host, MouseEvent.MOUSE_ENTERED, e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), 0, false));
        // Leaving every drawable sets a null cursor on the host.
        host.setCursor(to != null ? to.getCursor() : null);
        return to;
    }

    public void addMouseListener(MouseListener listener) {
        mouseListeners.addElement(listener);
    }

    /**
     * Hands a stage mouse event to the listeners, as an event whose source is this drawable.
     */
    public void processMouseEvent(MouseEvent e) {
        // A copy is made because setSource would otherwise change the event that the host still
        // passes on to its own listeners.
        MouseEvent event = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                e.getClickCount(), e.isPopupTrigger(), e.getButton());
        event.setSource(this);
        // A snapshot, so a listener that adds listeners during dispatch does not disturb this
        // loop.
        Object[] listeners = mouseListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            MouseListener listener = (MouseListener) listeners[i];
            // Only these five IDs reach listeners; moves, drags and wheel events pass through
            // without a call.
            switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                listener.mousePressed(event);
                break;
            case MouseEvent.MOUSE_RELEASED:
                listener.mouseReleased(event);
                break;
            case MouseEvent.MOUSE_CLICKED:
                listener.mouseClicked(event);
                break;
            case MouseEvent.MOUSE_ENTERED:
                listener.mouseEntered(event);
                break;
            case MouseEvent.MOUSE_EXITED:
                listener.mouseExited(event);
                break;
            }
        }
    }

    /** Called when the form's button of this drawable is clicked; nothing by default. */
    public void activate() {
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
    }

    /**
     * Subclasses add their images by overriding collectResources; addImage and addImages skip
     * nulls.
     */
    public void collectImages(Set images) {
        collectResources(images);
    }

    public void collectResources(Set images) {
    }

    public static void addImage(Set images, PropertyImage image) {
        if (image != null) {
            images.add(image);
        }
    }

    public static void addImages(Set images, PropertyImage[] list) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                addImage(images, list[i]);
            }
        }
    }
}
