/*
 * Carries a deadline and an optional name alongside a board, and when run marks itself finished
 * and asks the board to repaint.
 */
package unnamed;

/**
 * Repaints a board when its deadline (in AppContext.now() time) has come; the AppContext
 * scheduler runs it.
 */
public class RepaintTask implements Runnable {
    private final long deadline;
    private final CodeViewPanel.Board board;
    private final String name;
    /**
     * Volatile, so a thread other than the one running the task sees the flag once run has
     * started.
     */
    private volatile boolean finished;

    public RepaintTask(long deadline, CodeViewPanel.Board board) {
        this(deadline, board, null);
    }

    public RepaintTask(long deadline, CodeViewPanel.Board board, String name) {
        this.deadline = deadline;
        this.board = board;
        this.name = name;
    }

    public long getDeadline() {
        return deadline;
    }

    public String getName() {
        return name;
    }

    public boolean isFinished() {
        return finished;
    }

    public void run() {
        // Set before the repaint, so the task counts as finished even if the repaint throws.
        finished = true;
        board.repaint();
    }
}
