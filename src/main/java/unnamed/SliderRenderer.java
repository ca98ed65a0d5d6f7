package unnamed;

/**
 * Applies the value of a slider or progress bar, a hex byte as a form spec gives it (e.g. "80" is
 * 128/255).
 */
public class SliderRenderer implements Renderer {
	public void apply(Drawable widget, String value) {
		// Text that is not hex throws NumberFormatException. Values above ff give fractions over
		// 1.
		float fraction = Integer.parseInt(value.trim(), 16) / 255.0F;
		if (widget instanceof ProgressWidget)
			((ProgressWidget) widget).setFraction(fraction);
		else
			((SliderWidget) widget).setFraction(fraction);
	}
}
