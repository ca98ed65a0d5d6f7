package unnamed;

/**
 * The state of a toggle button: selected or not, shown by one of two images and read as one of two
 * values. A toggle in a GroupRegistry is a radio button.
 */
public class ChoiceBinding {
	private final ActionButton2 button;
	private final String onImage;
	private final String offImage;
	private final String onValue;
	private final String offValue;
	private boolean selected;
	private GroupRegistry group;

	public ChoiceBinding(ActionButton2 button, String onImage, String offImage, String onValue, String offValue,
			boolean selected) {
		this.button = button;
		this.onImage = onImage;
		this.offImage = offImage;
		this.onValue = onValue;
		this.offValue = offValue;
		// The button gets this state before the first setSelected shows an image on it.
		button.setState(this);
		setSelected(selected);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		button.showImage(selected ? onImage : offImage);
		// Only selecting notifies the group; clearing does not.
		if (selected && group != null)
			group.select(this);
	}

	/**
	 * A click flips the toggle; a radio button can only be selected by a click.
	 */
	void toggle() {
		// In a group, a click on the selected button keeps it selected.
		setSelected(group == null ? !selected : true);
	}

	/**
	 * Selects on the on value and clears on the off value; any other value changes nothing.
	 */
	public void setValue(String value) {
		// null matches neither value, so it changes nothing.
		if (onValue.equals(value))
			setSelected(true);
		else if (offValue.equals(value))
			setSelected(false);
	}

	void setGroup(GroupRegistry group) {
		this.group = group;
	}
}
