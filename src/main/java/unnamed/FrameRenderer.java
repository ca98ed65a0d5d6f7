package unnamed;

/**
 * Moves a widget by a keyframe: "x,y" places it at once, "duration,x,y" moves it there over that
 * many milliseconds.
 */
public class FrameRenderer implements Renderer {
	public void apply(Drawable widget, String value) {
		String[] parts = value.split(",");
		int[] numbers = new int[parts.length];
		// Parts are trimmed; a part that is not an integer throws NumberFormatException.
		for (int i = 0; i < parts.length; i++)
			numbers[i] = Integer.parseInt(parts[i].trim());
		// Any count other than two takes the three-number form. For example, "500, 10, 20" moves
		// the widget to 10,20 over 500 ms.
		widget.addKeyframe((numbers.length == 2) ? new Keyframe(numbers[0], numbers[1])
				: new Keyframe(numbers[0], numbers[1], numbers[2]));
	}
}
