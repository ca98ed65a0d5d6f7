package unnamed;

import java.util.Vector;

/**
 * Runs delayed tasks one after another on its own background thread, each when it is due.
 */
public class TaskQueue implements Runnable {
	private final Vector tasks = new Vector();
	private Thread thread;

	/**
	 * Queues a task in order of due time; tasks due at the same time keep the order they came in.
	 */
	public synchronized void add(DelayedTask task) {
		int i = tasks.size();
		// Steps back only past tasks due later, so a task due at the same time goes after the ones
		// already queued.
		while (i > 0 && ((DelayedTask) tasks.elementAt(i - 1)).getDueTime() > task.getDueTime()) {
			i--;
		}
		tasks.insertElementAt(task, i);
		// The thread starts with the first task and then runs for good; as a daemon it does not
		// keep the program alive.
		if (thread == null) {
			thread = new Thread(this, getClass().getSimpleName());
			thread.setDaemon(true);
			thread.start();
		}
		// Wakes next() so that an earlier task cuts the current wait short.
		notifyAll();
	}

	private synchronized DelayedTask next() throws InterruptedException {
		while (true) {
			if (tasks.isEmpty()) {
				wait();
			} else {
				DelayedTask task = (DelayedTask) tasks.firstElement();
				// Due times are in System.currentTimeMillis time.
				long wait = task.getDueTime() - System.currentTimeMillis();
				if (wait <= 0) {
					tasks.removeElementAt(0);
					return task;
				}
				// The wait is above 0 here; wait(0) would wait forever.
				wait(wait);
			}
		}
	}

	public void run() {
		try {
			while (true) {
				DelayedTask task = next();
				try {
					task.run();
				} catch (RuntimeException e) {
					// A failing task is printed and the queue goes on with the next one.
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			// ends the thread
		}
	}
}
