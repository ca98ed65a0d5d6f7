package unnamed;

/**
 * Coalesces a board's repaint requests: at most one repaint every interval milliseconds,
 * issued by a daemon thread that starts with the first request.
 */
public class Updater implements Runnable {
    /**
     * Repaints go only to this board, and only from the updater's own thread.
     */
    private final CodeViewPanel.Board board;
    private final long interval;
    private boolean pending;
    private long lastUpdate;
    private Thread thread;

    public Updater(CodeViewPanel.Board board, long interval) {
        this.board = board;
        this.interval = interval;
    }

    /** Asks for a repaint; requests made before it is issued are merged into it. */
    public synchronized void schedule() {
        pending = true;
        if (thread == null) {
            // Only the first request starts the thread, which then lives for the rest of the run;
            // as a daemon it never keeps the JVM alive.
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    /** Called when a paint pass starts; the next repaint comes interval milliseconds later at the earliest. */
    public synchronized void update() {
        lastUpdate = System.currentTimeMillis();
    }

    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (!pending)
                        wait();
                    // If the last paint began less than interval ago, sleep for the remainder and
                    // check again, since update may move lastUpdate meanwhile.
                    long wait = lastUpdate + interval - System.currentTimeMillis();
                    if (wait > 0) {
                        wait(wait);
                        continue;
                    }
                    // Cleared under the lock before painting, so a request made during repaintNow
                    // sets it again and gets its own repaint.
                    pending = false;
                }
                // Called outside the lock so schedule and update never wait for a paint.
                board.repaintNow();
            }
        } catch (InterruptedException e) {
            // The thread ends when interrupted.
        }
    }
}
