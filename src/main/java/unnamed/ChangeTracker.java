package unnamed;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Blinks the text caret: boards that show a caret or a text field are tracked, and a daemon
 * thread flips the caret phase every 500 ms and repaints them once. A board that paints a
 * caret again is tracked again by that paint.
 */
public class ChangeTracker implements Runnable {
    private static final Map tracked = new WeakHashMap();
    private static volatile boolean caretOn = true;
    private static Thread thread;

    public static void track(Object target) {
        if (!(target instanceof Component))
            return;
        synchronized (tracked) {
            tracked.put(target, Boolean.TRUE);
            if (thread == null) {
                thread = new Thread(new ChangeTracker());
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    /** Whether the caret is in its visible phase. */
    public static boolean caretVisible() {
        return caretOn;
    }

    public void run() {
        try {
            while (true) {
                Thread.sleep(500);
                caretOn = !caretOn;
                synchronized (tracked) {
                    for (Iterator it = tracked.keySet().iterator(); it.hasNext();) {
                        Component component = (Component) it.next();
                        it.remove();
                        if (component.isShowing())
                            component.repaint();
                    }
                }
            }
        } catch (InterruptedException e) {
            // The thread ends when interrupted.
        }
    }
}
