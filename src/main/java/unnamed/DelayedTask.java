package unnamed;

/**
 * A task to run once its delay, counted from its creation, has passed.
 */
public class DelayedTask implements Runnable {
	private final long dueTime;
	private final Runnable task;

	public DelayedTask(long delayMillis, Runnable task) {
		// The due time is wall-clock milliseconds fixed at creation. run does not check it.
		this.dueTime = System.currentTimeMillis() + delayMillis;
		this.task = task;
	}

	public long getDueTime() {
		return dueTime;
	}

	public void run() {
		task.run();
	}
}
