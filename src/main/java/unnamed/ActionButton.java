/*
 * Paints a labelled button with a pointer icon to the left of an anchor point and handles mouse
 * events over it. drawButton stores the anchor it is given, sizes the button from the measured
 * text and paints it. handleEvent then hit-tests against the rectangle built from that stored
 * anchor and the sizes in the shared ButtonState, so it depends on a prior paint. Both drawing
 * paths report true once the deadline set by extendVisibility has passed.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class ActionButton extends Decoration implements InteractiveElement{
	boolean pressed = false;
	int anchorX = 0;
	int anchorY = 0;
	private final Context context;
	private final Component component;

	Backdrop normalSkin;
	Backdrop pressedSkin;
	
	public static class ButtonState{
		boolean enabled = false;
		boolean lightText = false;
		String text = "";
		int height = 25;
		int width = 75;
		int offsetY = 23;
		int offsetX = 115;
		
	}
	public final ButtonState state;
	/**
	 * Long.MAX_VALUE keeps drawButton returning false until extendVisibility sets a real deadline.
	 */
	long visibleUntil = Long.MAX_VALUE;

	public ActionButton(Context context, Hashtable definition,ButtonState state, Component component) {
		super(context, definition);
		this.context = context;
		this.component = component;
		if (state == null) {
			state = new ButtonState();
		}
		this.state = state;
		// The definition must hold an entry for the text key, because toString is called on
		// whatever get returns.
		this.state.text = definition.get(StringLookup.get(67887)).toString();
		normalSkin = Backdrop.create(StringLookup.get(67901), 511, StringLookup.get(2632));
		pressedSkin = Backdrop.create(StringLookup.get(67919), 511, StringLookup.get(2632));
	}

	@Override
	protected boolean drawButton(Graphics graphics, int x, int y, int anchorX, int anchorY, ImageObserver observer) {
		if (!state.enabled||state.text==null || state.text.isEmpty()) {
			return visibleUntil<System.currentTimeMillis(); 
		}
		// When the font colour is dark this is 0, and that choice selects which of two suffixes
		// completes the pointer image name.
		int textColorBrightness = CodeViewPanel.isDarkColor((component instanceof CodeViewPanel)
				? (((CodeViewPanel)component).getFontColor())
				: graphics.getColor())
						? 0
						: 1;
		PropertyImage pointerImage = context.getImage(StringLookup.get(67840) + (textColorBrightness != 0 ? StringLookup.get(67855) : StringLookup.get(67872)), null);
		// Stored unshifted, because handleEvent subtracts the offsets itself to rebuild the
		// painted rectangle.
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		String buttonText = state.text;
		Color originalColor = graphics.getColor();
		if (state.lightText) {
			graphics.setColor(Color.white);
		} else {
			graphics.setColor(Color.gray);
		}
		graphics.setFont(CodeViewPanel.defaultFont(true, false, 12));
		Rectangle2D renderedText = graphics.getFontMetrics().getStringBounds(buttonText, graphics);
		// The width is the text width plus 10 px padding on each side, and offsetX adds 40 px
		// more. For example, 55 px of text gives width 75 and offsetX 115, the ButtonState
		// defaults.
		state.width  = 20+(int) renderedText.getWidth();
		state.offsetX=state.width+40;
		anchorX = anchorX - state.offsetX;
		anchorY = anchorY - state.offsetY;
		if (pressed&&component!=null) {
		}
		// The icon sits 3 px left of the button and is centred on the button's height.
		graphics.drawImage(pointerImage.getDisplayImage(),
				anchorX - pointerImage.getDisplayImage().getWidth(null) - 3,
				anchorY +state.height/2 - pointerImage.getDisplayImage().getHeight(null) / 2, null);

		((pressed) ? pressedSkin : normalSkin).paint(graphics, anchorX, anchorY, state.width, state.height, observer, null);
		graphics.drawString(buttonText, anchorX + (state.width - (int) renderedText.getWidth()) / 2, anchorY +state.height/2  + (int) renderedText.getHeight()/2 - 1);
		// Only the colour is restored; the font set above stays on the Graphics.
		graphics.setColor(originalColor);
		return visibleUntil < System.currentTimeMillis();
	}

	@Override
	protected void paintOverlay(Graphics graphics, int x, int y, ImageObserver observer) {
		return;
	}

	public int getAnchorY() {
		return anchorY;
	}

	public int getAnchorX() {
		return anchorX;
	}

	public boolean isActive() {
		return false;
	}

	public void extendVisibility() {
		// Two seconds from now, after which drawButton reports expiry.
		visibleUntil = System.currentTimeMillis() + 2000;
	}

	public boolean handleEvent(AWTEvent awtEvent) {
		if (!state.enabled) {
			return false;
		}
		if (awtEvent instanceof MouseEvent) {
			if (new Rectangle(anchorX - state.offsetX, anchorY - state.offsetY, state.width, state.height).contains(((MouseEvent)awtEvent).getPoint())) {
				pressed = true;
				// Any mouse event inside the rectangle sets the hand cursor and is consumed. Only
				// a release opens the window.
				component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				if (awtEvent.getID() == MouseEvent.MOUSE_RELEASED) {
					ChatWindow chatWindowWidget = ((AppContext)context).getChatWindow();
					((AppContext)context).openWindow(StringLookup.get(67824), chatWindowWidget);
				}
				return true;
			} else {
				// The cursor is reset once, on the first event outside after being pressed.
				if (pressed) component.setCursor(Cursor.getDefaultCursor());
				pressed = false;
			}
		}
		return false;
	}
}
