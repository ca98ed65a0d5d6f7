package unnamed;

import java.awt.Color;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A drop-down choice: a read-only field shows the title until an item is chosen, then the chosen
 * item; pressing the field opens a menu of the items.
 */
public class PopupWidget extends ButtonWidget {
	private final HintTextField field;
	private final PopupMenu menu = new PopupMenu();
	private final Vector values = new Vector();
	private boolean selectable = true;
	private int selected = -1;

	public PopupWidget(int layer, String name, ComponentFactory factory, Context context) {
		// The field is made here so that the private constructor can pass it to super and also
		// keep it.
		this(layer, name, factory, new HintTextField());
	}

	private PopupWidget(int layer, String name, ComponentFactory factory, final HintTextField field) {
		super(layer, factory, name, 0, 0, field);
		this.field = field;
		field.setEditable(false);
		// The menu belongs to the field and is shown under it.
		field.add(menu);
		factory.add(field);
		field.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (selectable)
					menu.show(field, 0, field.getHeight());
			}
		});
	}

	public void setTitle(String title) {
		menu.setLabel(title);
		// Once an item is chosen, a new title changes only the menu label and leaves the field as
		// it is.
		if (selected < 0)
			field.setText(title);
	}

	public void addItem(String value, String text) {
		// values and menu items share indexes; selectValue relies on this to find the label.
		values.addElement(value);
		MenuItem item = new MenuItem(text);
		item.setActionCommand(value);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An item's action command is its value, so choosing an item selects by value.
				selectValue(e.getActionCommand());
			}
		});
		menu.add(item);
	}

	/**
	 * Chooses the item with the value; an unknown value changes nothing.
	 */
	public void selectValue(String value) {
		// With duplicate values the first one wins.
		int i = values.indexOf(value);
		if (i >= 0) {
			selected = i;
			field.setText(menu.getItem(i).getLabel());
		}
	}

	/**
	 * The chosen item's value, or null.
	 */
	public Object getValue() {
		return (selected < 0) ? null : values.elementAt(selected);
	}

	public EditField getField() {
		return field;
	}

	public void setBackgroundColor(Color color) {
		field.setBackground(color);
	}

	public void setTextColor(Color color) {
		field.setForeground(color);
	}

	/**
	 * Only a selectable widget opens its menu.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setFontSize(int fontSize) {
		field.setFont(CodeViewPanel.defaultFont(false, false, fontSize));
	}
}
