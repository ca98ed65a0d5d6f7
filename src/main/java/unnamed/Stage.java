package unnamed;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The component a scene is shown on: it holds the scene's drawables and groups of them, paints them by
 * layer between the scene's background and overlay, repaints itself while animated, hands mouse events
 * to the drawable under the mouse and fires an action event when a drawable is clicked.
 */
public class Stage extends Component implements GraphicsFactory {
    private static final long serialVersionUID = 1L;

    /** Lower layers first; equal layers keep the order they were added in. */
    private static final Comparator BY_LAYER = new Comparator() {
        public int compare(Object a, Object b) {
            // Integer.compare cannot overflow the way a subtraction would for layers far apart.
            return Integer.compare(((Drawable) a).getLayer(), ((Drawable) b).getLayer());
        }
    };

    private final SceneView scene;
    private final Vector widgets = new Vector();
    // Added children that no group has taken yet
    private final Vector children = new Vector();
    private final Hashtable groups = new Hashtable();
    private final RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    private Rectangle viewBounds = new Rectangle();
    private boolean transparent = false;
    /**
     * Milliseconds between the animator's repaints.
     */
    private int frameDelay = 100;
    /**
     * Volatile so the animator thread sees setAnimated change it. The field is the animator's only
     * stop signal.
     */
    private volatile Thread animator;
    private ActionListener actionListener;
    private Dimension size = new Dimension();
    private Drawable hovered;
    private Drawable pressed;
    private int mouseX;
    private int mouseY;
    private boolean mouseInside = false;
    private boolean mouseDown = false;

    public Stage(SceneView scene) {
        this.scene = scene;
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
    }

    public SceneView getScene() {
        return scene;
    }

    /**
     * A transparent stage leaves the view behind it showing; otherwise it fills its background.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /**
     * The part of the scene shown: its origin is the stage's top-left corner, its size the stage's
     * preferred size.
     */
    public void setViewBounds(Rectangle viewBounds) {
        this.viewBounds = new Rectangle(viewBounds);
        repaint();
    }

    public Dimension getPreferredSize() {
        return viewBounds.getSize();
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    /**
     * While animated, the stage repaints itself every frame delay.
     */
    public synchronized void setAnimated(boolean animated) {
        // Only one animator runs at a time; turning animation on while it is already on does
        // nothing.
        if (animated && animator == null) {
            animator = new Thread(new Runnable() {
                public void run() {
                    animate();
                }
            });
            animator.setDaemon(true);
            animator.start();
        } else if (!animated) {
            // The old thread ends at its next check and may repaint once more. Turning animation
            // on again at once starts a new thread, and the old one still ends.
            animator = null;
        }
    }

    private final void animate() {
        Thread self = Thread.currentThread();
        // Compares with its own thread, so an animator that a newer one has replaced also stops.
        while (animator == self) {
            // repaint only queues a paint; the painting happens on the AWT event thread.
            repaint();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void addActionListener(ActionListener listener) {
        // The multicaster chains the listeners, so every click reaches all of them.
        actionListener = AWTEventMulticaster.add(actionListener, listener);
    }

    public RenderingHints getRenderHints() {
        return hints;
    }

    private final void attach(Drawable widget) {
        // Drawables paint through this stage and report their image updates to it, so a loading
        // image repaints the stage.
        widget.setGraphicsFactory(this);
        widget.setImageObserver(this);
    }

    public void addWidget(Drawable widget) {
        attach(widget);
        widgets.addElement(widget);
        repaint();
    }

    /**
     * Returns false when the drawable was not on the stage.
     */
    public boolean removeWidget(Drawable widget) {
        // Only the first occurrence is removed.
        if (!widgets.removeElement(widget)) {
            return false;
        }
        // Drops the hover so no later hover change goes to the removed drawable, and resets any
        // cursor it set.
        if (hovered == widget) {
            hovered = null;
            setCursor(null);
        }
        repaint();
        return true;
    }

    public Drawable getGroup(String name) {
        return (Drawable) groups.get(name);
    }

    /**
     * Adds a group drawable under the name; its members are the children laid out into it.
     */
    public Drawable createGroup(String name) {
        Group group = new Group(name);
        // A second group under the same name replaces the map entry, but the first group stays on
        // the stage.
        groups.put(name, group);
        addWidget(group);
        return group;
    }

    /**
     * Adds a drawable for a group; layoutGroups puts it into the group its group name gives.
     */
    public void addChild(Drawable child) {
        attach(child);
        // A child is neither painted nor hit until layoutGroups moves it into a group.
        children.addElement(child);
    }

    public void layoutGroups() {
        // Works on a copy, because matched children are removed from the list during the loop.
        Object[] waiting = children.toArray();
        for (int i = 0; i < waiting.length; i++) {
            Drawable child = (Drawable) waiting[i];
            Group group = child.getGroup() == null ? null : (Group) groups.get(child.getGroup());
            // A child whose group does not exist yet waits for a later call.
            if (group != null) {
                group.members.addElement(child);
                children.removeElement(child);
            }
        }
        repaint();
    }

    private static Object[] sorted(Vector list) {
        // Sorts a copy, so painting and hit tests never reorder the list itself; the sort is
        // stable.
        Object[] shown = list.toArray();
        Arrays.sort(shown, BY_LAYER);
        return shown;
    }

    /**
     * The topmost drawable at the scene point, looking into groups; null if none.
     */
    private final Drawable widgetAt(int x, int y) {
        Object[] shown = sorted(widgets);
        // Topmost first: the drawable painted last is tested first.
        for (int i = shown.length - 1; i >= 0; i--) {
            Drawable widget = (Drawable) shown[i];
            // A group's own area is never hit; only its members can be.
            if (widget instanceof Group) {
                Point2D p = widget.getPosition();
                Object[] members = sorted(((Group) widget).members);
                for (int j = members.length - 1; j >= 0; j--) {
                    // Members are tested in group coordinates: the point minus the group's
                    // position, truncated to int.
                    if (((Drawable) members[j]).contains(x - (int) p.getX(), y - (int) p.getY())) {
                        return (Drawable) members[j];
                    }
                }
            } else if (widget.contains(x, y)) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Paints the scene's background, the drawables by layer and the scene's overlay; a running scene
     * is updated first.
     */
    public void paint(Graphics g) {
        // Paints on a copy of the Graphics, so the hints and the translation do not reach the
        // caller.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (!transparent) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            g2.addRenderingHints(hints);
            // Runs before anything is painted, so what the scene changes shows in this same frame.
            if (scene.isRunning()) {
                scene.updateSpawns(g2, -viewBounds.x, -viewBounds.y, this);
            }
            // The scene hooks get the offset as arguments rather than a translated Graphics.
            scene.paintBackground(g2, -viewBounds.x, -viewBounds.y, this);
            // A second copy carries the translation for the drawables; the overlay is painted on
            // the untranslated one.
            Graphics2D sg = (Graphics2D) g2.create();
            sg.translate(-viewBounds.x, -viewBounds.y);
            PaintContext ctx = new PaintContext(sg, this);
            // The mouse is given in scene coordinates, the same ones the drawables paint in.
            ctx.setMouse(mouseX, mouseY, mouseInside, mouseDown);
            Object[] shown = sorted(widgets);
            for (int i = 0; i < shown.length; i++) {
                ((Drawable) shown[i]).render(ctx);
            }
            sg.dispose();
            scene.paintOverlay(g2, -viewBounds.x, -viewBounds.y, this);
        } finally {
            g2.dispose();
        }
    }

    protected void processComponentEvent(ComponentEvent e) {
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            // The first resize reports an old size of 0 x 0.
            Dimension old = size;
            size = getSize();
            scene.updateSlots(old.width, old.height, size.width, size.height);
        }
        super.processComponentEvent(e);
    }

    /**
     * A press goes to the drawable under the mouse, which also gets the release; a click goes to the
     * drawable under the mouse and is fired as an action event of the drawable's name.
     */
    protected void processMouseEvent(MouseEvent e) {
        // Scene coordinates: the view offset is added, e.g. a mouse x of 10 with a view x of 50
        // gives scene x 60.
        mouseX = e.getX() + viewBounds.x;
        mouseY = e.getY() + viewBounds.y;
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            mouseDown = true;
            // The press target is kept, so the release reaches it even after the mouse has moved
            // off it.
            pressed = widgetAt(mouseX, mouseY);
            if (pressed != null) {
                pressed.processMouseEvent(e);
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            mouseDown = false;
            if (pressed != null) {
                pressed.processMouseEvent(e);
            }
            pressed = null;
            break;
        case MouseEvent.MOUSE_CLICKED:
            // The click target is looked up again rather than taken from the press.
            Drawable clicked = widgetAt(mouseX, mouseY);
            if (clicked != null) {
                clicked.processMouseEvent(e);
                if (actionListener != null) {
                    // The event's source is the drawable and its command is the drawable's name.
                    actionListener.actionPerformed(new ActionEvent(clicked, ActionEvent.ACTION_PERFORMED, clicked.getName()));
                }
            }
            break;
        case MouseEvent.MOUSE_ENTERED:
            mouseInside = true;
            break;
        case MouseEvent.MOUSE_EXITED:
            mouseInside = false;
            break;
        }
        // Outside the stage nothing is hovered.
        hovered = Drawable.hover(this, hovered, mouseInside ? widgetAt(mouseX, mouseY) : null, e);
        // Mouse listeners on the stage see the event after the drawables have handled it.
        super.processMouseEvent(e);
        // Repaints so the hover and press state show.
        repaint();
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        mouseX = e.getX() + viewBounds.x;
        mouseY = e.getY() + viewBounds.y;
        hovered = Drawable.hover(this, hovered, widgetAt(mouseX, mouseY), e);
        super.processMouseMotionEvent(e);
        repaint();
    }

    /**
     * A drawable of the stage that paints its members around its own position; it takes the layer
     * of its highest member.
     */
    private static class Group extends Drawable {
        final Vector members = new Vector();

        Group(String name) {
            // The layer given here is never read, because getLayer is overridden.
            super(0, name);
        }

        public int getLayer() {
            Object[] list = members.toArray();
            // An empty group is on layer 0. Otherwise MIN_VALUE starts the maximum, so negative
            // layers count.
            int layer = list.length == 0 ? 0 : Integer.MIN_VALUE;
            for (int i = 0; i < list.length; i++) {
                layer = Math.max(layer, ((Drawable) list[i]).getLayer());
            }
            return layer;
        }

        protected void paintItem(PaintContext ctx) {
            Point2D p = getPosition();
            int x = ctx.getMouseX();
            int y = ctx.getMouseY();
            // Members get the mouse in group coordinates, the same offset the hit test uses; the
            // stage's values are restored afterwards for the drawables painted later.
            ctx.setMouse(x - (int) p.getX(), y - (int) p.getY(), ctx.isMouseInside(), ctx.isMousePressed());
            Object[] shown = sorted(members);
            for (int i = 0; i < shown.length; i++) {
                ((Drawable) shown[i]).render(ctx);
            }
            ctx.setMouse(x, y, ctx.isMouseInside(), ctx.isMousePressed());
        }
    }
}
