package unnamed;

/**
 * Smooth ease-in and ease-out (smoothstep); ignores the time.
 */
public class SmoothEasing implements Keyframe.Easing {
	@Override
	public float ease(float val, long time) {
		// 0 maps to 0, 0.5 to 0.5 and 1 to 1, with a slope of 0 at both ends.
		return val * val * (3 - 2 * val);
	}
}
