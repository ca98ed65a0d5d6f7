package unnamed;

import java.util.Vector;

/**
 * The toggles of one radio group: selecting one clears the others.
 */
public class GroupRegistry {
	private final Vector members = new Vector();

	public void add(ChoiceBinding binding) {
		members.addElement(binding);
		binding.setGroup(this);
		// A member that is added already selected clears the members added before it.
		if (binding.isSelected())
			select(binding);
	}

	/**
	 * Only clears the other members; selecting chosen itself is left to the caller.
	 */
	void select(ChoiceBinding chosen) {
		for (int i = 0; i < members.size(); i++) {
			ChoiceBinding other = (ChoiceBinding) members.elementAt(i);
			if (other != chosen && other.isSelected())
				other.setSelected(false);
		}
	}
}
