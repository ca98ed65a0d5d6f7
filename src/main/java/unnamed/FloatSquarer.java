/*
 * Quadratic easing that ignores the duration: 0.5 becomes 0.25, so movement starts slowly.
 */
package unnamed;

public class FloatSquarer implements Keyframe.Easing {
	@Override
	public float ease(float position, long duration) {
		return position * position;		
	}
}
