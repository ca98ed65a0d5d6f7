package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

/**
 * A lightweight push or toggle button with a caption, state images and its own colours. It is a
 * child of a container, or it is painted by a panel it is attached to, which then feeds it the mouse
 * through its MouseListener methods (the events may be null).
 */
public class ActionButton2 extends Component implements MouseListener {
	/**
	 * Only the focus rectangle reads paintFocus; setting it false leaves the rest of the look
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public boolean paintFocus = true;

	private final AppContext context;
	private final String command;
	private String caption;
	private Color backgroundTop;
	private Color backgroundBottom;
	/** normal, hover and pressed */
	private Color[] borderColors;
	private Color[] fillColors;
	private Color focusColor;
	private boolean filled = true;
	private boolean toggle = false;
	private boolean hidden = false;
	private boolean editable = true;
	private boolean hover = false;
	private boolean pressed = false;
	private final Hashtable images = new Hashtable();
	private PropertyImage image;
	private ChoiceBinding state;
	private ActionListener clickListener;
	private Component parent;
	/**
	 * Where the attached panel shows the button; the repaint area and the tooltip's place are
	 * measured from it.
	 */
	private int originX;
	private int originY;
	private int maxLength = 0;
	private int columns = 0;
	private String fontName;
	private String tooltip;

	public ActionButton2(AppContext context, String caption) {
		this(context, caption, new Color(236, 236, 236), Color.black, Color.gray, Color.blue);
	}

	/**
	 * The caption is also the button's command.
	 */
	public ActionButton2(AppContext context, String caption, Color background, Color foreground, Color border,
			Color focus) {
		this.context = context;
		// The command stays the first caption; setCaption changes only the text shown, so
		// listeners keep getting the same command.
		this.command = caption;
		this.caption = caption;
		setBackgroundColors(background, background);
		setForeground(foreground);
		borderColors = makeColors(border, border, border);
		focusColor = focus;
		setFont(CodeViewPanel.defaultFont(false, false, 12));
		// When attached, the panel calls these methods itself, and the events it passes may be
		// null.
		addMouseListener(this);
	}

	/**
	 * The look of the status button: bold caption on a light gradient.
	 */
	public static void applyDefaultStyle(ActionButton2 button) {
		button.setFont(CodeViewPanel.defaultFont(true, false, 11));
		// The gradient runs from near white at the top to light grey at the bottom; the border
		// darkens on hover and on press.
		button.setBackgroundColors(new Color(250, 250, 250), new Color(210, 210, 210));
		button.setBorderColors(makeColors(Color.gray, Color.darkGray, Color.black));
		button.refresh();
	}

	public static Color[] makeColors(Color normal, Color hover, Color pressed) {
		return new Color[] { normal, hover, pressed };
	}

	/**
	 * Paints through the given panel instead of a container; the panel tells where (setOrigin).
	 */
	public void attach(Component parent) {
		this.parent = parent;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * Joins the form of the factory.
	 */
	public void setFactory(ComponentFactory factory) {
		factory.add(this);
	}

	public String getCommand() {
		return command;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		refresh();
	}

	/**
	 * A null label keeps the caption.
	 */
	public void setLabel(String label, boolean bold, boolean italic) {
		if (label != null)
			setCaption(label);
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void applyFont() {
		// Only the name changes; the current style and size are kept. setFontName must have run
		// first.
		setFont(new Font(fontName, getFont().getStyle(), getFont().getSize()));
		refresh();
	}

	/**
	 * Unlike setBackgroundColor, this does not repaint; the new colours show at the next paint, as
	 * with the border, fill, filled and toggle setters.
	 */
	public void setBackgroundColors(Color top, Color bottom) {
		backgroundTop = top;
		backgroundBottom = bottom;
	}

	public void setBackgroundColor(Color color) {
		setBackgroundColors(color, color);
		refresh();
	}

	public void setBorderColors(Color[] colors) {
		// The array is indexed by look (0 normal, 1 hover, 2 pressed), so it needs at least three
		// entries; a null entry draws no border in that look.
		borderColors = colors;
	}

	/**
	 * Fill colours of the normal, hover and pressed button; they replace the background colours.
	 */
	public void setColors(Color normal, Color hover, Color pressed) {
		// A null entry falls back to the background colours for that look.
		fillColors = new Color[] { normal, hover, pressed };
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	/**
	 * A read-only button ignores clicks.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * A hidden button keeps its place but is not drawn and ignores the mouse.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		refresh();
	}

	/**
	 * At most this many characters of the caption are shown (0 = all).
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * The preferred width in character columns (0 = fit the caption).
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * Enables the button after the given number of seconds.
	 */
	public void setDelay(int seconds) {
		// Multiplying by 1000L keeps the product a long, so a large number of seconds cannot
		// overflow int; 3 seconds gives 3000 ms. The button is only enabled here, never disabled.
		context.timer.schedule(new DelayedTask(seconds * 1000L, new Runnable() {
			public void run() {
				setEnabled(true);
			}
		}));
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * Remembers which image to show for a key (see ChoiceBinding); a key never added names its image
	 * itself.
	 */
	public void addImage(String key, String imageName) {
		images.put(key, imageName);
	}

	void showImage(String key) {
		String name = (String) images.get(key);
		image = context.getImage(name != null ? name : key);
		refresh();
	}

	void setState(ChoiceBinding state) {
		this.state = state;
	}

	public ChoiceBinding getState() {
		return state;
	}

	public void addClickListener(ActionListener listener) {
		// Each listener added is called once per click; adding the same one twice calls it twice.
		clickListener = AWTEventMulticaster.add(clickListener, listener);
	}

	/**
	 * Flips a toggle and tells the click listeners, unless the button is disabled, read-only or
	 * hidden.
	 */
	private final void click() {
		if (!isEnabled() || !editable || hidden)
			return;
		// The state flips before the listeners run, so they see the new state.
		if (toggle && state != null)
			state.toggle();
		if (clickListener != null)
			clickListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		refresh();
	}

	/**
	 * Repaints the button where it is shown.
	 */
	public void refresh() {
		// An attached button has no place of its own on screen, so the panel repaints the button's
		// rectangle at the origin.
		if (parent != null)
			parent.repaint(originX, originY, getWidth(), getHeight());
		else
			repaint();
	}

	private final String shownCaption() {
		// With maxLength 3, "Settings" shows as "Set".
		return (maxLength > 0 && caption.length() > maxLength) ? caption.substring(0, maxLength) : caption;
	}

	public Dimension preferredSize() {
		// With columns 0, a 60-pixel caption and a 16 x 16 image, the width is 60 + 16 + 4 + 16 =
		// 96, and the height is the larger of the font height and 16, plus 8.
		FontMetrics fm = CodeViewPanel.getCachedFontMetrics(getFont());
		int width = (columns > 0) ? columns * fm.charWidth('m') : fm.stringWidth(shownCaption());
		int height = fm.getHeight();
		if (image != null) {
			width += image.getWidth(this) + 4;
			height = Math.max(height, image.getHeight(this));
		}
		return new Dimension(width + 16, height + 8);
	}

	public void paint(Graphics g) {
		if (hidden)
			return;
		int w = getWidth();
		int h = getHeight();
		// Pressed wins over hover.
		int look = pressed ? 2 : hover ? 1 : 0;
		if (filled) {
			if (fillColors != null && fillColors[look] != null)
				CodeViewPanel.drawRoundedBoxAutoArc(g, fillColors[look], fillColors[look], 0, 0, w, h);
			else if (backgroundTop != null)
				CodeViewPanel.drawRoundedBoxAutoArc(g, backgroundTop, backgroundBottom, 0, 0, w, h);
			if (borderColors != null && borderColors[look] != null) {
				g.setColor(borderColors[look]);
				// Drawing to w - 1 and h - 1 keeps the right and bottom edges inside the
				// component.
				g.drawRect(0, 0, w - 1, h - 1);
			}
		}
		int x = 0;
		if (image != null) {
			image.draw(g, 0, (h - image.getHeight(this)) / 2, this);
			x = image.getWidth(this) + 4;
		}
		String text = shownCaption();
		g.setFont(getFont());
		// With h = 24, ascent 12 and descent 3, the baseline is at (24 + 12 - 3) / 2 = 16, or 17
		// when pressed.
		FontMetrics fm = g.getFontMetrics();
		g.setColor(isEnabled() ? getForeground() : Color.gray);
		// The caption is centred in the room right of the image; pressed, it moves down a pixel.
		g.drawString(text, x + (w - x - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2
				+ (pressed ? 1 : 0));
		if (paintFocus && isFocusOwner()) {
			g.setColor(focusColor);
			// The focus rectangle sits 2 pixels inside the border.
			g.drawRect(2, 2, w - 5, h - 5);
		}
	}

	public void mouseEntered(MouseEvent e) {
		// The hover check keeps a repeated enter from showing the tip again.
		if (hover || hidden)
			return;
		hover = true;
		showTip();
		refresh();
	}

	public void mouseExited(MouseEvent e) {
		if (!hover)
			return;
		hover = false;
		// Leaving clears the press too, so a release outside the button is not a click.
		pressed = false;
		hideTip();
		refresh();
	}

	public void mousePressed(MouseEvent e) {
		if (pressed || hidden || !isEnabled())
			return;
		pressed = true;
		hideTip();
		refresh();
	}

	/**
	 * A release after a press over the button is a click.
	 */
	public void mouseReleased(MouseEvent e) {
		if (!pressed)
			return;
		pressed = false;
		// Hover still set means the mouse was released over the button; click() itself skips
		// disabled, read-only and hidden buttons.
		if (hover)
			click();
		refresh();
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Shows the tooltip below the button, in the program's tip window.
	 */
	private final void showTip() {
		if (tooltip != null)
			context.tooltips.show(null, tooltip, (parent != null) ? parent : this,
					null, new Rectangle(originX, originY, getWidth(), getHeight() + 2), null);
	}

	private final void hideTip() {
		// Only hides the tip window while it shows this button's tip.
		if (tooltip != null)
			context.tooltips.hide(tooltip);
	}
}
