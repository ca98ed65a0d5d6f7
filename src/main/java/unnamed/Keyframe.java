package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;

/**
 * A keyframe represents a transformation matrix plus opacity keyframe of a {@link Drawable}.<br>
 * Keyframes can be constructed using any combination of size and opacity and rotation and offsets.
 *
 */
public class Keyframe {
    /**
     * The specified time this keyframe is to be displayed.
     */
    protected final long duration;
    /**
     * The X offset in pixels.
     */
    public int x;
    /**
     * The Y offset in pixels.
     */
    public int y;
    /**
     * The X scale, where 1.0f is "no scaling".
     */
    public float scaleX;
    /**
     * The Y scale, where 1.0f is "no scaling".
     */
    public float scaleY;
    /**
     * The rotation in full turns, where 0.0f is "no rotation".
     */
    public float rotation;
    /**
     * The opacity, where 255 is opaque and 0 is transparent.
     */
    public int alpha;
    /**
     * Set to <code>true</code> to loop animations infinitely.
     */
    public final boolean loop;
    /**
     * The shape of this keyframe or <code>null</code>.
     */
    public Shape shape;
    /**
     * A static shape that, if set, will be interpreted as "unset". Merge operations will not overwrite a shape with this.
     */
    public static final Shape UNSET_SHAPE = new Rectangle(-1, -1, -1, -1);
    /**
     * The time when this animation has started, or 0 if not started.
     */
    protected long startTime;
    /**
     * If set, the listener is notified when this frame goes active.
     */
    protected OnStartListener onStart;
    /**
     * An easing function associated with this keyframe. Can be <code>null</code>
     */
    protected Easing easing;
    /**
     * If set, the listener is notified when this frame ends.
     */
    protected OnEndListener onEnd;

    public interface Easing {
        float ease(float position, long duration);
    }

    /**
     * Render at the given position without a duration and without transformation.
     */
    public Keyframe(int x, int y) {
        this(0, x, y);
    }

    /**
     * Render without scaling and rotation.
     *
     * @param duration the duration in milliseconds.
     */
    public Keyframe(int duration, int x, int y, Shape shape) {
        this(duration, x, y, 1.0f, 0.0f, 255, false, shape);
    }

    /**
     * Render without scaling and rotation.
     *
     */
    public Keyframe(int x, int y, Shape shape) {
        this(0, x, y, 1.0f, 0.0f, 255, false, shape);
    }

    /**
     * Render with given opacity.
     *
     * @param duration the duration in milliseconds.
     */
    public Keyframe(int duration, int x, int y, int alpha) {
        this(duration, x, y, 1.0f, 0.0f, alpha, false, null);
    }

    /**
     * Render with given opacity.
     *
     * @param duration the duration in milliseconds.
     */
    public Keyframe(int duration, int x, int y, int alpha, boolean loop) {
        this(duration, x, y, 1.0f, 0.0f, alpha, loop, null);
    }

    /**
     * Simple constructor with no scaling and rotation and full opacity.
     *
     * @param duration the duration in milliseconds.
     */
    public Keyframe(int duration, int x, int y) {
        this(duration, x, y, 1.0f, 0.0f, 255, false);
    }

    /**
     * Simple constructor with equal X / Y scaling.
     */
    public Keyframe(int duration, int x, int y, float scale, float turns, int alpha, boolean loop) {
        this(duration, x, y, scale, turns, alpha, loop, null);
    }

    /**
     * Simple constructor with equal X / Y scaling.
     */
    public Keyframe(int duration, int x, int y, float scale, float turns, int alpha, boolean loop, Shape shape) {
        this(duration, x, y, scale, scale, turns, alpha, loop, shape);
    }

    /**
     * Most generic constructor.
     */
    public Keyframe(int duration, int x, int y, float scaleX, float scaleY, float turns, int alpha, boolean loop, Shape shape) {
        this.loop = loop;
        // Milliseconds are stored as nanoseconds, so 250 becomes 250000000; the long cast keeps
        // large durations from overflowing int.
        this.duration = (long) duration * 1000000;
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        rotation = turns;
        // Integer.MAX_VALUE is kept as the "unset" marker for mergeFrom; any other value is masked
        // to 0..255, so 256 becomes 0 and -1 becomes 255.
        this.alpha = alpha == Integer.MAX_VALUE ? alpha : alpha & 0xff;
        this.shape = shape;
    }

    public Keyframe withEasing(Easing easing) {
        this.easing = easing;
        return this;
    }

    public void render(PaintContext ctx, boolean centerXY, Drawable drawable) {
        applyTransform(ctx, centerXY, drawable, x, y, scaleX, scaleY, rotation, alpha, shape);
    }

    /**
     * Renders a blend between the given keyframe and this one, according to the elapsed time.
     */
    public void renderBlended(Keyframe to, PaintContext ctx, boolean centerXY, Drawable drawable) {
        // Progress is not clamped here, so a position past 1 or below 0 extrapolates every blended
        // property; startTime must be set through start() first.
        float position = (float) (ctx.getTime() - startTime) / duration;
        if (easing != null) {
            // The easing gets the duration back in milliseconds, matching the unit passed to the
            // constructor.
            position = easing.ease(position, duration / 1000000l);
        }
        Shape s;
        // A null shape on either side means no blend; the non-null one is used as is.
        if (to.shape == null) {
            s = shape;
        } else if (shape == null) {
            s = to.shape;
        } else {
            s = blendShape(to.shape, shape, position);
        }
        // Each lerp is called with the target frame first, so position 0 yields the values of "to"
        // and 1 yields this frame's values.
        applyTransform(ctx, centerXY, drawable, lerpInt(to.x, x, position), lerpInt(to.y, y, position), lerp(to.scaleX, scaleX, position),
                lerp(to.scaleY, scaleY, position), lerp(to.rotation, rotation, position), lerpInt(to.alpha, alpha, position), s);
    }

    /**
     * Same blend as renderBlended but at a given position, returning a new 10 ms frame instead of
     * painting.
     */
    public Keyframe blendWith(Keyframe to, float position) {
        Shape s;
        if (to.shape == null) {
            s = shape;
        } else if (shape == null) {
            s = to.shape;
        } else {
            s = blendShape(to.shape, shape, position);
        }
        return new Keyframe(10, lerpInt(to.x, x, position), lerpInt(to.y, y, position), lerp(to.scaleX, scaleX, position),
                lerp(to.scaleY, scaleY, position), lerp(to.rotation, rotation, position), lerpInt(to.alpha, alpha, position), loop, s);
    }

    /**
     * Returns the time position from [0..1].
     *
     * @see #isLoop()
     * @see #isFinished(long)
     */
    public float getProgress() {
        // Measured against System.nanoTime, so startTime must come from the same clock; an
        // unstarted frame (startTime 0) reads as finished.
        float positionInFrame = (float) (System.nanoTime() - startTime) / duration;

        if (positionInFrame < 0.0f) {
            return 0.0f;
        }

        if (positionInFrame > 1.0f) {
            return 1.0f;
        }

        return positionInFrame;
    }

    /**
     * Linearly blend to shapes. This multiplexing is used to transition between shapes.
     * @param a the start shape
     * @param b the target shape
     * @param position the position where 0.0f is shape a and 1.0f is shape b and 0.3f yielded shape would be m = a + (b - a) * position
     * @return the resulting shape.
     */
    protected Shape blendShape(Shape a, Shape b, float position) {
        RectangularShape result;
        if (a instanceof Ellipse2D && b instanceof Ellipse2D) {
            Ellipse2D aEllipse = (Ellipse2D) a;
            Ellipse2D bEllipse = (Ellipse2D) b;
            // Ellipses blend through their integer bounds, so fractional ellipse coordinates are
            // rounded away.
            Rectangle rec = blendShape(aEllipse.getBounds(), bEllipse.getBounds(), position).getBounds();
            result = new Ellipse2D.Double(rec.x, rec.y, rec.width, rec.height);
        } else if (a instanceof Arc2D && b instanceof Arc2D) {
            Arc2D aArc = (Arc2D) a;
            Arc2D bArc = (Arc2D) b;
            // Start and end angles are interpolated separately and the extent rebuilt from them,
            // e.g. 0..90 to 90..270 at 0.5 gives start 45, extent 135.
            float angleStart = lerp(aArc.getAngleStart(), bArc.getAngleStart(), position);
            float angleEnd = lerp(aArc.getAngleStart() + aArc.getAngleExtent(), bArc.getAngleStart() + bArc.getAngleExtent(), position);
            Rectangle rec = blendShape(aArc.getBounds(), bArc.getBounds(), position).getBounds();
            // The arc type is always taken from the target shape b.
            result = new Arc2D.Double(rec, angleStart, angleEnd - angleStart, bArc.getArcType());
        } else {
            // Any other pair of shapes, including mixed kinds, degrades to a blend of bounding
            // rectangles.
            Rectangle aRect = a.getBounds();
            Rectangle bRect = b.getBounds();
            result = new Rectangle(lerpInt(aRect.x, bRect.x, position), lerpInt(aRect.y, bRect.y, position),
                    lerpInt(aRect.width, bRect.width, position), lerpInt(aRect.height, bRect.height, position));
        }
        return result;
    }

    /**
     * Linear inter- and extrapolation.
     *
     * @param a the starting point of the line
     * @param b the end point of the line
     * @param position the blending position between [0..1]
     */
    protected float lerp(double a, double b, float position) {
        return (float) (a * (1.0f - position) + b * position);
    }

    /**
     * Linear inter- and extrapolation for integers.
     */
    protected int lerpInt(int a, int b, float position) {
        // Rounds to the nearest int, e.g. a=0, b=5, position 0.5 gives 3.
        return Math.round(a * (1.0f - position) + b * position);
    }

    /**
     * Apply a scaling and rotation transform to the given canvas context.
     *
     * @param centerXY if <code>false</code> the context is additionally shifted by half the target's size.
     */
    protected void applyTransform(PaintContext ctx, boolean centerXY, Drawable target, int x, int y, float scaleX, float scaleY, float turns, int alpha, Shape clip) {
        int offsetX = target.getWidth() / 2;
        int offsetY = target.getHeight() / 2;

        ctx.translate(x, y);
        // Rotation is in full turns, so 0.25 is converted to a quarter turn of PI/2 radians.
        ctx.rotate((float) (turns * 2 * Math.PI), 0, 0);
        ctx.scale(scaleX, scaleY);
        // The clip is applied after scaling, so it is in the scaled coordinate space.
        if (clip != null) {
            ctx.clip(clip);
        }
        if (!centerXY) {
            ctx.translate(-offsetX, -offsetY);
        }

        // Opaque 255 and the unset marker leave the context alpha untouched.
        if (alpha >= 0 && alpha < 0xff) {
            ctx.setAlpha((float) alpha / 0xff);
        }
    }

    /**
     * Returns <code>true</code> to loop this frame infinitely.
     *
     * @return true if loop
     */
    public boolean isLoop() {
        return loop;
    }

    /**
     * Return true if this keyframe is to be replaced, canceled or ended itself.
     *
     * @param currentTimeNS the current timestamp in nanoseconds.
     * @return true if to be replace or false if not.
     */
    public boolean isFinished(long currentTimeNS) {
        // A zero or negative duration finishes immediately, so zero-duration frames act as instant
        // placements.
        return duration <= 0 || currentTimeNS >= startTime + duration;
    }

    /**
     * Marks this keyframe as started.
     *
     * @param when the starting time in nanoseconds.
     */
    public void start(long when) {
        // Only the first call takes effect; later calls keep the original start time.
        if (startTime == 0) {
            startTime = when;
        }
    }

    /**
     * Factory method to modify the shape attribute if needed.
     */
    public Keyframe withShape(int duration, Shape clip) {
        // Returns a new frame; easing, listeners and start time are not carried over.
        return new Keyframe(duration, x, y, scaleX, scaleY, rotation, alpha, loop, clip);
    }

    public long getEndTime() {
        return startTime + duration;
    }

    public Keyframe setOnStart(OnStartListener onStart) {
        this.onStart = onStart;
        return this;
    }

    public void fireOnStart(Drawable target) {
        if (onStart != null) {
            onStart.onStart(target);
        }
    }

    public void fireOnEnd(Drawable target) {
        if (onEnd != null) {
            onEnd.onEnd(target);
        }
    }

    /**
     * Fills the fields of this frame that are unset ({@link Integer#MAX_VALUE}, {@link Float#NaN} or {@link #UNSET_SHAPE})
     * from <code>other</code>.
     *
     * @param other the other frame to copy from.
     */
    final void mergeFrom(Keyframe other) {
        if (other == null) {
            return;
        }
        this.x = mergeInt(x, other.x);
        this.y = mergeInt(y, other.y);
        this.scaleX = mergeFloat(scaleX, other.scaleX);
        this.scaleY = mergeFloat(scaleY, other.scaleY);
        this.rotation = mergeFloat(rotation, other.rotation);
        this.alpha = mergeInt(alpha, other.alpha);
        this.shape = mergeShape(shape, other.shape);
    }

    private final Shape mergeShape(Shape own, Shape other) {
        // Compared with equals, so any rectangle at -1,-1 sized -1x-1 also counts as unset.
        return UNSET_SHAPE.equals(own) ? other : own;
    }

    private final float mergeFloat(float own, float other) {
        return Float.isNaN(own) ? other : own;
    }

    private final int mergeInt(int own, int other) {
        return own == Integer.MAX_VALUE ? other : own;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + StringLookup.get(7653) + duration / 1000000l + StringLookup.get(7666) + alpha + StringLookup.get(7678) + x + StringLookup.get(7684) + y + StringLookup.get(7690) + scaleX + StringLookup.get(7701)
                + scaleY + StringLookup.get(7712) + rotation + StringLookup.get(7730) + loop + StringLookup.get(7741) + shape;
    }
}
