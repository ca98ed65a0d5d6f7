/*
 * Builds UI widgets from a message-based spec. createComponents takes the component name from the
 * message and passes it to createComponentsFromSpec. That method reads position, size, a type
 * byte, a value list, sorted flag bytes and a key/value property table, then builds an optional
 * icon, an optional text label and the component itself through createElement. Flags are tested by
 * binary search against constants looked up through the spec, so the flag array must stay sorted.
 * Radio toggles share GroupRegistry objects through the caller's context table, and apply sends a
 * key/value setting to a renderer registered when the class initializes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class ComponentBuilder {
	/**
	 * Shared empty results for null or empty lists, so the helpers below never return null.
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];
	private static final String[] EMPTY_STRINGS = new String[0];

	static {
		// Registration runs during class initialization, so any call to apply on this class finds
		// the renderers already registered.
		registerHandlers();
	}

	/**
	 * Passes immediate as false, so the explicit-label flag in the spec is honoured.
	 */
	public static Drawable[] createComponents(ChatMessage message, PropertyImage backgroundImage, int leftOffset,
			int topOffset, int bottomPadding, ComponentFactory factory, int rightX, Hashtable context) {
		return createComponentsFromSpec(
				message.getString(StringLookup.get(4089)), message, backgroundImage, leftOffset, topOffset,
				bottomPadding, factory, rightX, context, false);
	}

	public static Drawable[] createComponentsFromSpec(String componentName, ChatMessage spec, PropertyImage backgroundImage,
			int leftOffset, int topOffset, int bottomPadding, ComponentFactory factory, int rightX, Hashtable context,
			boolean immediate) {
		// A spec without this key is rejected before any field is read.
		if (!spec.has(StringLookup.get(-28376)))
			throw new RuntimeException(StringLookup.get(-28364));
		Point topLeft = readPoint(spec.getChild(StringLookup.get(-28343)));
		Dimension size = readDimension(spec.getChild(StringLookup.get(-28334)));
		byte type = spec.getByte(StringLookup.get(-31452));
		String[] vals = toStringArray(spec.getList(StringLookup.get(-28324)));
		// Sorted here because every flag test below uses Arrays.binarySearch.
		byte[] flags = toSortedBytes(spec.getList(StringLookup.get(-31606)));
		Hashtable props = readProperties(spec.getChild(StringLookup.get(-31632)));
		String title = spec.getString(StringLookup.get(25893));
		// The font size comes from an int in a nested child and is narrowed to short.
		short fontSize = (short) spec.getChild(StringLookup.get(-28316)).getInt(StringLookup.get(3594));
		// Defaults to a 2-pixel gap; a non-numeric property value makes parseInt throw
		// NumberFormatException.
		int labelGap = (props.containsKey(StringLookup.get(-28301)))
				? Integer.parseInt((props.get(StringLookup.get(-28301))).toString().trim()) : 2;
		// When set, the built component itself fills the label slot and no TextLabel is created;
		// hasFlag turns a failed constant lookup into false.
		boolean explicitLabel = !immediate
				&& hasFlag(flags, spec, StringLookup.get(-31606), StringLookup.get(-28280), false);
		Drawable icon = null;
		// The icon, and the label's horizontal leftOffset shift, depend on this flag and are never
		// used together with an explicit label.
		boolean hasLabel = !explicitLabel
				&& Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28274)).byteValue()) >= 0;
		if (backgroundImage != null && hasLabel) {
			// The icon's first constructor argument is one below the component's layer value, and
			// the label's is two below.
			icon = new ImageWidget(topLeft.y - 1, backgroundImage, null, null, null);
			Object ico = props.get(StringLookup.get(-28258));
			// Moves the icon's x to an offset from the component: a value of "10" with topLeft.x
			// 50 gives rightX 60, and the label is placed from that same rightX.
			if (ico != null)
				rightX = Integer.parseInt(ico.toString().trim()) + topLeft.x;
		}
		// leftOffset is passed only when the label flag is present, otherwise the label is placed
		// with no shift.
		TextLabel lab = (explicitLabel) ? null
				: createLabel(spec, rightX, topLeft, size, flags, title, fontSize, (hasLabel) ? leftOffset : 0, props,
				labelGap);
		Drawable comp = createElement(componentName, topLeft, size, type, vals, flags, props, spec, topOffset,
				bottomPadding, factory, context);
		if (icon != null) {
			int ys;
			// The first two branches read the label's height, so they need a title to have
			// produced a label.
			if (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28445)).byteValue()) > -1) {
				// Example: topLeft.y 100, icon height 16, label height 12 and gap 2 give ys = 100
				// + 8 - 12 - 2 = 94.
				ys = topLeft.y + icon.getHeight() / 2 - lab.getHeight() - labelGap;
			} else if (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28409)).byteValue()) > -1) {
				ys = topLeft.y + icon.getHeight() / 2 + size.height + labelGap;
			} else {
				// Vertically centres the icon on the component: height 20 with icon 12 gives
				// topLeft.y + 4.
				ys = topLeft.y + (size.height - icon.getHeight()) / 2;
			}
			icon.setCenter(centerOfBounds(rightX, ys, icon.getWidth(), icon.getHeight()));
		}
		// component, label (or the component itself when it acts as the label), icon
		return new Drawable[]{(explicitLabel) ? null : comp, (explicitLabel) ? comp : lab, icon};
	}

	/**
	 * True when the looked-up flag constant is in the sorted array; any exception while looking up
	 * the constant returns defaultValue. It behaves the same as containsFlag.
	 */
	private static boolean hasFlag(byte[] flags, ChatMessage spec, String group, String field, boolean defaultValue) {
		try {
			return !(Arrays.binarySearch(flags, spec.getConstant(group, field).byteValue()) < 0);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Returns null when there is no title. Otherwise it places the label above, to the right of,
	 * below or left of the component, depending on the first matching flag.
	 */
	private static TextLabel createLabel(ChatMessage spec, int offset, Point topLeft, Dimension size, byte[] flags,
			String title, short fontSize, int leftOffset, Hashtable props, int labelGap) {
		if (title == null)
			return null;
		Color labelColor = Color.black;
		if (props.containsKey(StringLookup.get(-28454))) {
			// The property is read as hex RGB, so "FF0000" gives pure red.
			int rgb = Integer.parseInt((props.get(StringLookup.get(-28454))).toString(), 16);
			labelColor = new Color(rgb);
		}
		TextLabel lab = new TextLabel(topLeft.y - 2, title, fontSize, alignmentFlags(spec, flags), labelColor);
		Keyframe labelCenter;
		if (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28445)).byteValue()) > -1) {
			// Above the component, with its bottom labelGap pixels over topLeft.y. The x is offset
			// + leftOffset when a positive shift is given, otherwise topLeft.x + leftOffset.
			labelCenter = centerOfBounds((leftOffset > 0) ? (offset + leftOffset) : (topLeft.x + leftOffset),
					topLeft.y - lab.getHeight() - labelGap, lab.getWidth(), lab.getHeight());
		} else if (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28428)).byteValue()) > -1) {
			// To the right of the component's right edge, vertically centred on it.
			labelCenter = centerOfBounds(topLeft.x + size.width, topLeft.y + (size.height - lab.getHeight()) / 2,
					lab.getWidth(), lab.getHeight());
		} else if (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28409)).byteValue()) > -1) {
			// Below the component, labelGap pixels under its bottom edge.
			labelCenter = centerOfBounds((leftOffset > 0) ? (offset + leftOffset) : (topLeft.x + leftOffset),
					topLeft.y + size.height + labelGap, lab.getWidth(), lab.getHeight());
		} else {
			// By default the label starts at offset + leftOffset and is vertically centred. With
			// offset 40, leftOffset 20, height 20 and label height 12, its box starts at x 60 and
			// y topLeft.y + 4.
			labelCenter = centerOfBounds(offset + leftOffset, topLeft.y + (size.height - lab.getHeight()) / 2,
					lab.getWidth(), lab.getHeight());
		}
		Object labelX = props.get(StringLookup.get(-28389));
		if (labelX != null) {
			// An explicit x property overrides every placement branch; the label's left edge lands
			// at topLeft.x + value.
			int value = Integer.parseInt(labelX.toString().trim());
			labelCenter.x = topLeft.x + value + lab.getWidth() / 2;
		}
		lab.setCenter(labelCenter);
		return lab;
	}

	public static Keyframe centerOf(Point topLeft, Dimension size) {
		return centerOfBounds(topLeft.x, topLeft.y, size.width, size.height);
	}

	/**
	 * Integer division rounds half sizes down: (10, 20, 31, 15) gives centre (25, 27).
	 */
	public static Keyframe centerOfBounds(int x, int y, int w, int h) {
		return new Keyframe(x + w / 2, y + h / 2);
	}

	/**
	 * Builds a two-bit mask: bit 0x1 and bit 0x2 are each set when its flag constant appears, so
	 * both can be set at once. The constants are looked up again for each flag.
	 */
	private static int alignmentFlags(ChatMessage spec, byte[] flags) {
		int alignFlags = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] == spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28476)).byteValue()) {
				alignFlags |= 0x1;
			} else if (flags[i] == spec.getConstant(StringLookup.get(-31606), StringLookup.get(-28466)).byteValue()) {
				alignFlags |= 0x2;
			}
		}
		return alignFlags;
	}

	/**
	 * Registers nine renderers, each under a looked-up key, for later use by apply.
	 */
	private static void registerHandlers() {
		Registry.register(StringLookup.get(-28873), new PanelRenderer());
		Registry.register(StringLookup.get(-28846), new TextRenderer());
		Registry.register(StringLookup.get(-28817), new ListRenderer());
		Registry.register(StringLookup.get(-28792), new ImageRenderer());
		Registry.register(StringLookup.get(-28765), new ToggleRenderer());
		Registry.register(StringLookup.get(-28742), new SliderRenderer());
		Registry.register(StringLookup.get(-28716), new MenuRenderer());
		Registry.register(StringLookup.get(-28689), new TableRenderer());
		Registry.register(StringLookup.get(-28652), new FrameRenderer());
	}

	/**
	 * Tests the type byte against looked-up constants in a fixed order, and the first match picks
	 * the widget. An unmatched type falls back to a FallbackWidget with a random colour. Unless a
	 * branch clears positionComponent, the result is finally centred on the box given by topLeft
	 * and size.
	 */
	private static Drawable createElement(String name, Point topLeft, Dimension size, byte type, String[] vals, byte[] flags,
			Hashtable props, ChatMessage spec, int topOffset, int bottomPadding, ComponentFactory factory,
			Hashtable context) {
		Context appContext = factory.getContext();
		// layer is used as the first constructor argument of each widget.
		int layer = topLeft.y;
		int elementWidth = size.width;
		int elementHeight = size.height;
		// With no font-size property, the topOffset argument is used as the font size.
		int fontSize = (props.containsKey(StringLookup.get(-31615)))
				? Integer.parseInt(props.get(StringLookup.get(-31615)).toString().trim()) : topOffset;
		boolean positionComponent = true;
		// True when the flag is absent. It decides below whether the background colour is applied.
		boolean borderBit = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31589)).byteValue()) < 0);
		boolean enablement = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31560)).byteValue()) >= 0);
		// Presence of this flag leads the checkbox branch to call setEditable(false).
		boolean editable = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31551)).byteValue()) >= 0);
		boolean selected = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31533)).byteValue()) >= 0);
		Color backgroundColor = (props.containsKey(StringLookup.get(-31510)))
				? new Color(Integer.parseInt(props.get(StringLookup.get(-31510)).toString(), 16))
				: new Color(253, 255, 215);
		Color textColor = (props.containsKey(StringLookup.get(-31502)))
				? new Color(Integer.parseInt(props.get(StringLookup.get(-31502)).toString(), 16)) : null;
		Color highlightColor = (props.containsKey(StringLookup.get(-31494)))
				? new Color(Integer.parseInt(props.get(StringLookup.get(-31494)).toString(), 16)) : null;
		// Boxed so that null can mean no maximum width was given.
		Integer maxWidth = (props.containsKey(StringLookup.get(-31486)))
				? new Integer(Integer.parseInt(props.get(StringLookup.get(-31486)).toString())) : null;
		// Wrapping is on if any of three sources holds, checked in order: the wrap flag, a
		// property under the same key name, or the flag also read into selected.
		boolean wrapped = containsFlag(flags, spec, StringLookup.get(-31606), StringLookup.get(-31475), false);
		if (!wrapped)
			wrapped = props.containsKey(StringLookup.get(-31475));
		if (!wrapped)
			wrapped = containsFlag(flags, spec, StringLookup.get(-31606), StringLookup.get(-31533), false);
		// With this flag, the list values after the row count are read as key/text pairs.
		boolean keyed = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31462)).byteValue()) > -1);
		Drawable comp = null;
		if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31435)).byteValue()) {
			// A blank name is replaced by a prefix plus the current time in milliseconds, because
			// the component is fetched back from the factory by name below.
			if (name == null || AppContext.isEmpty(name.trim()))
				name = StringLookup.get(-31425) + System.currentTimeMillis();
			boolean password = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31421)).byteValue()) > -1);
			boolean editor = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31407)).byteValue()) > -1);
			boolean hasBorder = (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31398)).byteValue()) > -1);
			EditField editField = factory.createEditField(layer, name, (vals.length > 0 && vals[0] != null) ? vals[0] : "", fontSize,
					size.width, size.height, new Keyframe(topLeft.x, topLeft.y), false, editor, hasBorder, true);
			if (password)
				editField.setEchoChar('*');
			// Alignment 1.0 is right and 0.0 is left; with neither flag the field keeps its own
			// alignment.
			if (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31387)).byteValue()) > -1) {
				editField.setAlignmentX(1.0F);
			} else if (Arrays.binarySearch(flags, spec.getConstant(StringLookup.get(-31606), StringLookup.get(-31372)).byteValue()) > -1) {
				editField.setAlignmentX(0.0F);
			}
			editField.setForeground(Color.black);
			if (textColor != null) {
				editField.setForeground(textColor);
			}
			if (props.containsKey(StringLookup.get(-31358)))
				editField.setToolTip((props.get(StringLookup.get(-31358))).toString());
			// The result is the component the factory holds under this name, not editField, and it
			// must be a ButtonWidget for the casts below.
			comp = factory.getComponent(name);
			((ButtonWidget) comp).setDecorated(true);
			if (borderBit) {
				((ButtonWidget) comp).setColors(Color.white, backgroundColor, new Color(133, 150, 174));
			} else {
				((ButtonWidget) comp).setColors(Color.white, null, new Color(133, 150, 174));
			}
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31351)).byteValue()) {
			CheckBox checkBox = new CheckBox(layer, appContext, factory, name, elementWidth, elementHeight);
			checkBox.getStyle().fontSize = fontSize;
			if (vals.length > 0 && vals[0] != null)
				checkBox.setText(vals[0]);
			if (textColor != null)
				checkBox.setTextColor(textColor);
			if (maxWidth != null)
				checkBox.setMaxWidth(maxWidth.intValue());
			if (highlightColor != null) {
				checkBox.setHighlightColor(highlightColor);
			} else {
				checkBox.setHighlightColor(Color.red);
			}
			if (editable)
				checkBox.setEditable(false);
			// A height of -1 selects auto-sizing. The centre is set once before pack, and with
			// height -1, centerOf gives y = topLeft.y because -1 / 2 is 0. Final positioning is
			// then skipped.
			if (elementHeight == -1) {
				positionComponent = false;
				checkBox.setCenter(centerOf(topLeft, size));
				checkBox.pack();
				checkBox.setAutoSize(true);
			}
			comp = checkBox;
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31341)).byteValue()) {
			TextComponent textComponent = new TextComponent("", factory);
			comp = new ButtonWidget(layer, factory, name, elementWidth, elementHeight, textComponent);
			if (vals.length > 0 && vals[0] != null)
				textComponent.setText(vals[0]);
			textComponent.setForeground(Color.black);
			textComponent.setFont(CodeViewPanel.defaultFont(false, false, fontSize));
			if (textColor != null)
				textComponent.setForeground(textColor);
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31332)).byteValue()) {
			// With no first value, a default image is loaded from a looked-up path; the rollover
			// image is optional.
			PropertyImage bg = (vals.length > 0 && vals[0] != null) ? appContext.loadImage(vals[0])
					: appContext.loadImage(StringLookup.get(453));
			PropertyImage rollover = (vals.length > 1 && vals[1] != null) ? appContext.loadImage(vals[1]) : null;
			comp = new ImageWidget(layer, bg, rollover, null, null);
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31326)).byteValue()) {
			ActionButton2 actionButton = new ActionButton2((AppContext) appContext, "", Color.white, Color.black, Color.black, Color.black);
			actionButton.paintFocus = false;
			actionButton.setBackgroundColors(null, null);
			actionButton.setFilled(false);
			comp = new ButtonWidget(layer, factory, name, elementWidth, elementHeight, actionButton);
			actionButton.refresh();
			// The toggle starts checked only when the first value equals the same looked-up string
			// that is later passed to ChoiceBinding as its first state string.
			boolean checked = (vals.length > 0 && vals[0].equals(StringLookup.get(11294)));
			String alignment = (String) props.get(StringLookup.get(-31317));
			// With an alignment property, the on and off image names are that prefix plus
			// suffixes, and matching images are added to the button. Otherwise fixed looked-up
			// names are used.
			String onImage = (alignment == null) ? StringLookup.get(-31307) : (alignment + StringLookup.get(-31284));
			String offImage = (alignment == null) ? StringLookup.get(-31277) : (alignment + StringLookup.get(-31254));
			if (alignment != null) {
				actionButton.addImage(onImage, alignment + StringLookup.get(-31247));
				actionButton.addImage(offImage, alignment + StringLookup.get(-31234));
			}
			ChoiceBinding toggleButton = new ChoiceBinding(actionButton, onImage, offImage, StringLookup.get(11294),
					StringLookup.get(8783), checked);
			String radioGroup = (props.containsKey(StringLookup.get(-31221))) ? props.get(StringLookup.get(-31221)).toString()
					: null;
			// One GroupRegistry is created per group name on first use and kept in the caller's
			// context, so toggles built with the same context and group name join one group.
			if (radioGroup != null) {
				if (!context.containsKey(radioGroup))
					context.put(radioGroup, new GroupRegistry());
				((GroupRegistry) context.get(radioGroup)).add(toggleButton);
			}
			actionButton.setToggle(true);
			// A click on the inner button activates the ButtonWidget that wraps it.
			actionButton.addClickListener(new ClickListener(comp));
			actionButton.setFactory(factory);
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31213)).byteValue()) {
			// The first value is the row count; the remaining values are the rows.
			int numRows = Integer.parseInt(vals[0].trim());
			String[] rowKeys = null;
			String[] rowTexts;
			if (keyed) {
				// Example: six values give (6 - 1) / 2 = 2 rows, read from indices 1,2 and 3,4;
				// index 5 is not used. An empty key, or one equal to the looked-up marker, becomes
				// null.
				rowKeys = new String[(vals.length - 1) / 2];
				rowTexts = new String[rowKeys.length];
				for (int i = 0; i < rowKeys.length; i++) {
					String rowKey = vals[(i << 1) + 1];
					rowKeys[i] = (rowKey == null || rowKey.length() < 1 || StringLookup.get(453).equals(rowKey)) ? null : rowKey;
					rowTexts[i] = vals[(i << 1) + 2];
				}
			} else {
				// Without keys, every value after the row count becomes a row text.
				rowTexts = new String[vals.length - 1];
				for (int i = 1; i < vals.length; i++)
					rowTexts[i - 1] = vals[i];
			}
			ListWidget list = new ListWidget(name, layer, numRows, rowTexts, rowKeys, appContext);
			list.setWidth(elementWidth);
			list.setHeight(elementHeight);
			list.setFontSize(fontSize);
			list.setWrapped(wrapped);
			list.setBackgroundColor(backgroundColor);
			comp = list;
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31198)).byteValue()) {
			// Values are the root title, an optional description, and then the item names.
			String rootTitle = (vals[0] == null) ? "" : vals[0];
			String rootDescription = (vals.length > 1) ? vals[1] : null;
			String[] itemNames = (vals.length > 2) ? new String[vals.length - 2] : new String[0];
			for (int i = 2; i < vals.length; i++)
				itemNames[i - 2] = vals[i];
			TreeWidget tree = new TreeWidget(layer, name, factory);
			tree.setDescription(rootDescription);
			tree.setTitle(rootTitle);
			tree.setItems(itemNames);
			tree.setEditable(false);
			tree.setFontSize(fontSize);
			tree.setWidth(elementWidth);
			tree.setHeight(elementHeight);
			// The background is filled only when the border flag is absent.
			if (borderBit) {
				tree.setBackgroundColor(backgroundColor);
				tree.fillBackground();
			}
			if (textColor != null) {
				tree.setTextColor(textColor);
			}
			comp = tree;
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31184)).byteValue()) {
			String title = (vals.length > 0 && vals[0] != null) ? vals[0] : "";
			PopupWidget popupChoice = new PopupWidget(layer, name, factory, appContext);
			popupChoice.setTitle(title);
			// After the title, values are read as value/label pairs starting at index 1, so a
			// trailing unpaired value makes vals[i + 1] throw.
			int i = 1;
			for (; vals.length > i; i += 2)
				popupChoice.addItem(vals[i], vals[i + 1]);
			if (borderBit)
				popupChoice.setBackgroundColor(backgroundColor);
			if (textColor != null)
				popupChoice.setTextColor(textColor);
			// A property can preselect an item by its value.
			Object obj = props.get(StringLookup.get(-31166));
			if (obj != null)
				popupChoice.selectValue(obj.toString());
			if (props.containsKey(StringLookup.get(-31358)))
				popupChoice.getField().setToolTip((props.get(StringLookup.get(-31358))).toString());
			popupChoice.setSelectable(selected);
			popupChoice.setFontSize(fontSize);
			popupChoice.setWidth(elementWidth);
			popupChoice.setHeight(elementHeight);
			comp = popupChoice;
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31155)).byteValue()) {
			comp = new TextLabel(0, "", 1, 0);
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31149)).byteValue()) {
			String buttonText = vals[0];
			String description = (vals.length > 1) ? vals[1] : null;
			String baseTilePath = (vals.length > 2) ? vals[2] : null;
			// The hover path is used only when a base path is given. Missing paths fall back to
			// looked-up defaults, and a path starting with the marker string becomes null.
			String hoverTilePath = (baseTilePath != null && vals.length > 3) ? vals[3] : null;
			comp = new NinePatchLabel(layer, name, (baseTilePath == null) ? StringLookup.get(-31142)
					: ((baseTilePath.startsWith(StringLookup.get(453))) ? null : baseTilePath),
					(hoverTilePath == null) ? StringLookup.get(-31129)
							: ((hoverTilePath.startsWith(StringLookup.get(453))) ? null : hoverTilePath), elementHeight, 2, buttonText, fontSize,
					Color.white, Color.black, description);
			((NinePatchLabel) comp).setWidth(elementWidth);
			((NinePatchLabel) comp).setHeight(elementHeight);
			if (textColor != null)
				((NinePatchLabel) comp).setTextColor(textColor);
			if (maxWidth != null)
				((NinePatchLabel) comp).setMaxWidth(maxWidth.intValue());
		} else if (type == spec.getConstant(StringLookup.get(-31452), StringLookup.get(-31110)).byteValue()) {
			String leftLabel = vals[0];
			String rightLabel = vals[1];
			// The third value is a hex byte scaled to 0..1: "80" gives 128 / 255, about 0.502, and
			// "FF" gives 1.0.
			float value = Integer.parseInt(vals[2], 16) / 255.0F;
			comp = new SliderWidget(layer, name, leftLabel, rightLabel, value, appContext, 4);
			((SliderWidget) comp).setWidth(elementWidth);
			((SliderWidget) comp).setHeight(elementHeight);
			((SliderWidget) comp).setInteractive((enablement == false));
			// Track length defaults to 134 without the property.
			if (props.containsKey(StringLookup.get(29756))) {
				((SliderWidget) comp).setTrackLength(Integer.parseInt((props.get(StringLookup.get(29756))).toString().trim()));
			} else {
				((SliderWidget) comp).setTrackLength(134);
			}
			if (textColor != null)
				((SliderWidget) comp).setTextColor(textColor);
		} else if (isType(spec, StringLookup.get(-31452), StringLookup.get(-31103), type)) {
			comp = new ProgressWidget(layer, name);
			if (elementWidth > 0)
				((ProgressWidget) comp).setWidth(elementWidth);
		} else {
			// Random 24-bit RGB colour, from 0 up to 16777214.
			comp = new FallbackWidget(layer, name, new Color((int) (Math.random() * 16777215.0D)), size.width, size.height);
		}
		if (positionComponent)
			comp.setCenter(centerOf(topLeft, size));
		return comp;
	}

	/**
	 * Returns false both on a mismatch and when looking up the constant throws.
	 */
	private static boolean isType(ChatMessage spec, String group, String field, byte val) {
		try {
			if (val == spec.getConstant(group, field).byteValue())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean containsFlag(byte[] flags, ChatMessage spec, String group, String field, boolean defaultValue) {
		try {
			return !(Arrays.binarySearch(flags, spec.getConstant(group, field).byteValue()) < 0);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Looks up the renderer registered under key and applies value to the component. Any
	 * RuntimeException from the lookup, the cast or the renderer is printed and swallowed, so the
	 * caller continues.
	 */
	public static void apply(Drawable comp, String key, String value) {
		try {
			((Renderer) Registry.lookup(key)).apply(comp, value);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each element must be a Number and is narrowed to a byte. Sorting makes binary search valid
	 * and keeps duplicates: [5, -1, 3] becomes [-1, 3, 5].
	 */
	private static byte[] toSortedBytes(Vector list) {
		if (list == null || list.size() == 0)
			return EMPTY_BYTES;
		byte[] data = new byte[list.size()];
		for (int i = 0; i < list.size(); i++)
			data[i] = ((Number) list.elementAt(i)).byteValue();
		Arrays.sort(data);
		return data;
	}

	/**
	 * Reads key/value pairs from a nested list, and a later duplicate key overwrites an earlier
	 * one. Hashtable.put throws NullPointerException if a pair lacks its key or its value.
	 */
	public static Hashtable readProperties(ChatMessage m) {
		Hashtable props = new Hashtable();
		Vector list = m.getChild(StringLookup.get(17599)).getList(StringLookup.get(17610));
		if (list == null)
			return props;
		for (int i = 0; i < list.size(); i++) {
			ChatMessage pair = (ChatMessage) list.elementAt(i);
			props.put(pair.getString(StringLookup.get(17627)), pair.getString(StringLookup.get(1315)));
		}
		return props;
	}

	private static String[] toStringArray(Vector value) {
		if (value == null || value.size() == 0)
			return EMPTY_STRINGS;
		String[] arr = new String[value.size()];
		for (int i = 0; i < value.size(); i++) {
			// String.valueOf turns a null element into the text "null", so the result holds no
			// null entries.
			arr[i] = String.valueOf(value.elementAt(i));
		}
		return arr;
	}

	/**
	 * Width and height are read as shorts and widened to int.
	 */
	private static Dimension readDimension(ChatMessage m) {
		short w = m.getShort(StringLookup.get(2526));
		short h = m.getShort(StringLookup.get(2532));
		return new Dimension(w, h);
	}

	private static Point readPoint(ChatMessage m) {
		short x = m.getShort(StringLookup.get(-31625));
		short y = m.getShort(StringLookup.get(-31620));
		return new Point(x, y);
	}

	/**
	 * Reads from the same child key that createComponentsFromSpec uses for its properties, so
	 * callers get the same table.
	 */
	public static Hashtable readAttributes(ChatMessage spec) {
		return readProperties(spec.getChild(StringLookup.get(-31632)));
	}

	/**
	 * Forwards the toggle button's action event to the wrapping component's activate; a null
	 * component is ignored.
	 */
	private static class ClickListener implements ActionListener {
		final Drawable component;

		private ClickListener(Drawable component) {
			this.component = component;
		}

		public void actionPerformed(ActionEvent e) {
			if (this.component != null)
				this.component.activate();
		}
	}
}
