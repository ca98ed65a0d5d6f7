/*
 * Reads the user-visible value from a widget by checking widget types in a fixed order. Edit
 * fields inside non-popup buttons come first, then lists, then toggle buttons, then sliders and
 * labels. It returns null when no case applies.
 */
package unnamed;

public class TextExtractor {
	
	public static String getDisplayText(Drawable widget) {
		
		if (widget instanceof ButtonWidget && !(widget instanceof PopupWidget)
				&& ((ButtonWidget) widget).getContent() instanceof EditField) {
			return ((EditField) ((ButtonWidget) widget).getContent()).getText();
		}
		if (widget instanceof ListWidget) {
			ListWidget lw = (ListWidget) widget;
			// Text-mode lists return their text value; all other lists return their number as a
			// decimal string.
			if (lw.isTextMode()) {
				return lw.getTextValue();
			} else {
				return String.valueOf(lw.getNumericValue());
			}
		}
		if (widget instanceof ButtonWidget && ((ButtonWidget) widget).getContent() instanceof ActionButton2) {
			ActionButton2 button = (ActionButton2) ((ButtonWidget) widget).getContent();

			// A toggle without a state falls through to null, because the slider and label checks
			// sit in the else branch.
			if (button.getState() != null) {
				return button.getState().isSelected() ? StringLookup.get(-28505) : StringLookup.get(-28500);
			}
		} else {
			if (widget instanceof SliderWidget) {
				return ((SliderWidget) widget).getValueText();
			}
			if (widget instanceof TextLabel) {
				return ((TextLabel) widget).getText();
			}
		}
		return null;
	}
}
