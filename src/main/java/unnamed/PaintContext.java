/*
 * Holds what one frame of drawables paints with: one Graphics2D, a frame time, the mouse state set
 * by setMouse, and a clamped opacity. Callers bracket each drawable with save and restore, so its
 * transform, clip and alpha changes do not reach the next one.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Stack;

/**
 * What a drawable paints with: the graphics, the time of the frame, the mouse state and the
 * opacity; transforms can be saved and restored around each drawable.
 */
public class PaintContext {
    private final Graphics2D graphics;
    private final ImageObserver observer;
    private final TrackingObserver tracking;
    private final Stack saved = new Stack();
    /**
     * Read once from System.nanoTime, so every drawable in the frame sees the same time; it is
     * only meaningful as a difference between frames.
     */
    private final long time;
    private float alpha = 1.0f;
    private int mouseX;
    private int mouseY;
    private boolean mouseInside;
    private boolean mousePressed;

    public PaintContext(Graphics2D graphics, ImageObserver observer) {
        this.graphics = graphics;
        this.observer = observer;
        this.tracking = new TrackingObserver(observer);
        this.time = System.nanoTime();
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public ImageObserver getObserver() {
        return observer;
    }

    /**
     * The observer to paint an image with; it forwards the image's updates to this context's
     * observer.
     */
    public ImageObserver getObserver(PropertyImage image) {
        return tracking;
    }

    public long getTime() {
        return time;
    }

    public void setMouse(int x, int y, boolean inside, boolean pressed) {
        mouseX = x;
        mouseY = y;
        mouseInside = inside;
        mousePressed = pressed;
    }

    public int getMouseX() {
        return mouseX;
    }

    public int getMouseY() {
        return mouseY;
    }

    public boolean isMouseInside() {
        return mouseInside;
    }

    public boolean isMousePressed() {
        return mousePressed;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamps into 0..1 (1.5 becomes 1, -0.2 becomes 0) and replaces the composite instead of
        // multiplying with the current alpha.
        this.alpha = alpha < 0f ? 0f : alpha > 1f ? 1f : alpha;
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.alpha));
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public void rotate(float radians, int x, int y) {
        graphics.rotate(radians, x, y);
    }

    public void scale(float x, float y) {
        graphics.scale(x, y);
    }

    public void clip(Shape shape) {
        graphics.clip(shape);
    }

    public void save() {
        // Saves transform, clip and alpha together; a null clip restores as no clip.
        saved.push(new Object[] { graphics.getTransform(), graphics.getClip(), Float.valueOf(alpha) });
    }

    public void restore() {
        // Calls must nest: a restore without a save throws EmptyStackException. Alpha goes back
        // through setAlpha so the composite resets too.
        Object[] state = (Object[]) saved.pop();
        graphics.setTransform((AffineTransform) state[0]);
        graphics.setClip((Shape) state[1]);
        setAlpha(((Float) state[2]).floatValue());
    }
}
