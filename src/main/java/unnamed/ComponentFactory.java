package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The form host: a panel that creates edit fields, keeps the form's widgets by name, paints its
 * drawables by layer and holds the AWT fields and buttons they show. Mouse events go to the drawable
 * under the pointer.
 */
public class ComponentFactory extends Panel implements GraphicsFactory {
	private static final long serialVersionUID = 1L;

	private final Context context;
	private final Hashtable components = new Hashtable();
	/** the shown drawables, lowest layer first */
	private final Vector widgets = new Vector();
	private final RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
	private Image buffer;
	private Drawable hovered;
	private Drawable pressed;
	private int mouseX;
	private int mouseY;
	private boolean mouseInside = false;
	private boolean mouseDown = false;
	private Component focusField;

	public ComponentFactory(Context context) {
		// With no layout manager, the fields are placed by their widgets, not by the panel.
		super(null);
		this.context = context;
		setBackground(Color.white);
		// These are enabled so the processMouse methods get events without any listener added.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Creates an edit field and the ButtonWidget that shows it, kept under the name; the caller
	 * places the widget. An editor field gets the focus with its text selected; a registered one is
	 * made known to the program.
	 */
	public EditField createEditField(int layer, String name, String text, int fontSize, int width, int height,
			Keyframe position, boolean readOnly, boolean editor, boolean border, boolean register) {
		HintTextField field = new HintTextField();
		field.setText(text);
		field.setFont(CodeViewPanel.defaultFont(false, false, fontSize));
		field.setEditable(!readOnly);
		// As a child of the panel, the field is painted by super.paint over the buffer.
		add(field);
		ButtonWidget widget = new ButtonWidget(layer, this, name, width, height, field);
		widget.setBorder(border);
		if (register)
			field.register();
		if (editor) {
			field.moveCaretPosition(text.length());
			// Focus waits until addWidgets has shown the form. If several editor fields are
			// created, only the last one gets it.
			focusField = field;
		}
		return field;
	}

	public Drawable getComponent(String name) {
		return (Drawable) components.get(name);
	}

	void putComponent(String name, Drawable widget) {
		components.put(name, widget);
	}

	/**
	 * Shows the drawables ComponentBuilder built (null slots are skipped).
	 */
	public void addWidgets(Drawable[] built) {
		for (int i = 0; i < built.length; i++) {
			Drawable widget = built[i];
			if (widget == null)
				continue;
			widget.setGraphicsFactory(this);
			widget.setImageObserver(this);
			int at = widgets.size();
			// The widget goes after every widget of its own or a lower layer. Equal layers keep
			// their adding order, and a later widget paints on top.
			while (at > 0 && ((Drawable) widgets.elementAt(at - 1)).getLayer() > widget.getLayer())
				at--;
			widgets.insertElementAt(widget, at);
		}
		validate();
		repaint();
		if (focusField != null) {
			focusField.requestFocus();
			focusField = null;
		}
	}

	public RenderingHints getRenderHints() {
		return hints;
	}

	/**
	 * Skips the usual clearing before paint; the buffer covers the whole panel.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Paints the drawables into a buffer, then the lightweight fields and buttons on top; keeps
	 * repainting while a drawable is animated.
	 */
	public void paint(Graphics g) {
		Dimension size = getSize();
		// The buffer is rebuilt only when the size changes, and it is at least 1 by 1 pixel.
		if (buffer == null || buffer.getWidth(null) != size.width || buffer.getHeight(null) != size.height)
			buffer = createImage(Math.max(1, size.width), Math.max(1, size.height));
		Graphics2D bg = (Graphics2D) buffer.getGraphics();
		bg.setColor(getBackground());
		bg.fillRect(0, 0, size.width, size.height);
		bg.setRenderingHints(hints);
		PaintContext ctx = new PaintContext(bg, this);
		ctx.setMouse(mouseX, mouseY, mouseInside, mouseDown);
		boolean animating = false;
		// Painting works on a copy, so the list can change during a render.
		Object[] shown = widgets.toArray();
		for (int i = 0; i < shown.length; i++) {
			Drawable widget = (Drawable) shown[i];
			widget.render(ctx);
			animating |= widget.isAnimating();
		}
		bg.dispose();
		g.drawImage(buffer, 0, 0, this);
		// Children are painted after the buffer, so fields and buttons show on top of the
		// drawables.
		super.paint(g);
		// While any drawable is animating, another paint is asked for within 40 ms.
		if (animating)
			repaint(40);
	}

	private final Drawable widgetAt(int x, int y) {
		// The search runs from the end, the top of the paint order, so the topmost drawable under
		// the point wins.
		for (int i = widgets.size() - 1; i >= 0; i--) {
			Drawable widget = (Drawable) widgets.elementAt(i);
			if (widget.contains(x, y))
				return widget;
		}
		return null;
	}

	/**
	 * A press goes to the drawable under the pointer, and that drawable gets the release and the
	 * drags that follow.
	 */
	protected void processMouseEvent(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			mouseDown = true;
			pressed = widgetAt(mouseX, mouseY);
			if (pressed != null)
				pressed.processMouseEvent(e);
			break;
		case MouseEvent.MOUSE_RELEASED:
			mouseDown = false;
			if (pressed != null)
				pressed.processMouseEvent(e);
			pressed = null;
			break;
		case MouseEvent.MOUSE_CLICKED:
			// A click goes to the drawable under the pointer now, which can differ from the one
			// pressed.
			Drawable clicked = widgetAt(mouseX, mouseY);
			if (clicked != null)
				clicked.processMouseEvent(e);
			break;
		case MouseEvent.MOUSE_ENTERED:
			mouseInside = true;
			hovered = Drawable.hover(this, hovered, widgetAt(mouseX, mouseY), e);
			break;
		case MouseEvent.MOUSE_EXITED:
			mouseInside = false;
			hovered = Drawable.hover(this, hovered, null, e);
			break;
		}
		// super still passes the event to listeners on the panel itself.
		super.processMouseEvent(e);
		repaint();
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		// While a drawable is pressed, drags go to it even outside its bounds, and hovering is not
		// updated.
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && pressed != null)
			pressed.processMouseEvent(e);
		else
			hovered = Drawable.hover(this, hovered, widgetAt(mouseX, mouseY), e);
		super.processMouseMotionEvent(e);
		repaint();
	}

	protected void processMouseWheelEvent(MouseWheelEvent e) {
		Drawable widget = widgetAt(e.getX(), e.getY());
		if (widget != null)
			widget.processMouseEvent(e);
		super.processMouseWheelEvent(e);
		repaint();
	}
}
