package unnamed;

/**
 * A keyframe that changes only the opacity; position, scale, rotation and shape are left unset and
 * taken over from the frame before it.
 */
public class FadeAnimation extends Keyframe {
    public FadeAnimation(int duration, int alpha, boolean loop) {
        // MAX_VALUE and NaN leave position, scale and rotation unset.
        super(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, Float.NaN, alpha, loop, UNSET_SHAPE);
    }
}
