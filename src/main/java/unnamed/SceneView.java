package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A scene shown in a host's view: a stage of drawables that the scene fills while it runs, painted
 * between the scene's background and overlay, until the scene is closed.
 */
public abstract class SceneView implements ActionListener {
    protected final Context context;
    protected final Container view;
    protected final Stage stage;
    private final Host host;
    private volatile boolean running = false;
    private int layer = 0;

    public SceneView(Host host, Context context, Container view, Hashtable definition) {
        this.host = host;
        this.context = context;
        this.view = view;
        stage = new Stage(this);
        // Index 0 puts the new stage in front of everything the view already holds.
        view.add(stage, 0);
        // Lays out the view again so the stage gets its bounds.
        view.validate();
    }

    public Host getHost() {
        return host;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Puts the stage in front of the view's other components and of the stages of lower layers.
     */
    public void setLayer(int layer) {
        this.layer = layer;
        Component[] shown = view.getComponents();
        int index = 0;
        for (int i = 0; i < shown.length; i++) {
            // Counts the other stages of higher layers. Stages of an equal layer do not count, so
            // the stage set last goes in front of them.
            if (shown[i] != stage && shown[i] instanceof Stage && ((Stage) shown[i]).getScene().layer > layer) {
                index++;
            }
        }
        // Z-order 0 is topmost, so with two stages above, index 2 puts this one right behind them
        // and in front of the rest.
        view.setComponentZOrder(stage, index);
    }

    /**
     * The part of the scene the stage shows: from the origin, the scene's preferred size.
     */
    public Rectangle getViewBounds() {
        return new Rectangle(0, 0, getPreferredWidth(), getPreferredHeight());
    }

    /**
     * Stops the scene and takes its stage out of the view.
     */
    public void close() {
        // Stops the updateSpawns calls and the animator thread before the stage leaves the view.
        setRunning(false);
        stage.setAnimated(false);
        view.remove(stage);
        // Lays out the view again and repaints it, so the area the stage covered is drawn again.
        view.validate();
        view.repaint();
    }

    /**
     * Called before each frame is painted while the scene runs; x and y are the scene's origin on the stage.
     */
    public void updateSpawns(Graphics g, int x, int y, ImageObserver observer) {
    }

    /**
     * Called when the stage's size changes from oldWidth x oldHeight to newWidth x newHeight.
     */
    protected void updateSlots(int oldWidth, int oldHeight, int newWidth, int newHeight) {
    }

    /**
     * Painted under the drawables.
     */
    public void paintBackground(Graphics g, int x, int y, ImageObserver observer) {
    }

    /**
     * Painted over the drawables.
     */
    protected void paintOverlay(Graphics g, int x, int y, ImageObserver observer) {
    }

    /**
     * The scene fills the view by default.
     */
    public int getPreferredWidth() {
        // This is 0 until the view has been laid out.
        return view.getWidth();
    }

    public int getPreferredHeight() {
        return view.getHeight();
    }
}
