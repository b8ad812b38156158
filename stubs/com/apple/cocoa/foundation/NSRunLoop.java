/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSRunLoop): one queue of messages
 * per thread, drained by the thread that owns it.
 */
package com.apple.cocoa.foundation;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The run loop of one thread. Other threads hand work to it; only its own thread runs that work.
 */
public class NSRunLoop {
	public static final String DefaultRunLoopMode = "kCFRunLoopDefaultMode";

	private static final ThreadLocal loops = new ThreadLocal();

	private LinkedBlockingQueue queue = new LinkedBlockingQueue();
	private volatile boolean stopped = false;

	/**
	 * Returns the run loop of the calling thread, created on first use.
	 *
	 * @return the current run loop
	 */
	public static NSRunLoop currentRunLoop() {
		NSRunLoop loop = (NSRunLoop) loops.get();
		if (loop == null) {
			loop = new NSRunLoop();
			loops.set(loop);
		}
		return loop;
	}

	/**
	 * Fires the timer on this run loop's thread.
	 *
	 * @param timer the timer
	 * @param mode the mode (not used)
	 */
	public void addTimer(final NSTimer timer, String mode) {
		queue.add(new Runnable() {
			public void run() {
				try {
					timer.fire();
				} catch (Exception e) {
					report(e);
				}
			}
		});
	}

	/**
	 * Invokes the selector on the target on this run loop's thread, with the argument when the
	 * selector takes one.
	 *
	 * @param selector the method
	 * @param target the object
	 * @param argument the argument
	 * @param order the order (not used)
	 * @param modes the modes (not used)
	 */
	public void performSelectorWithOrder(final NSSelector selector, final Object target, final Object argument, int order, NSArray modes) {
		queue.add(new Runnable() {
			public void run() {
				try {
					selector.invoke(target, selector.parameterCount() == 0 ? new Object[0] : new Object[] { argument });
				} catch (Exception e) {
					report(e);
				}
			}
		});
	}

	/**
	 * Runs the queued work until {@link #stop()} is called.
	 */
	public void run() {
		while (!stopped) {
			runFor(1000);
		}
	}

	/**
	 * Runs the work that is queued or arrives within the given time (the stand-in's way of
	 * running the loop for a while).
	 *
	 * @param millis how long to wait for work
	 */
	public void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			for (long left = millis; left > 0 && !stopped; left = end - System.currentTimeMillis()) {
				Runnable work = (Runnable) queue.poll(left, TimeUnit.MILLISECONDS);
				if (work != null) {
					work.run();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Makes {@link #run()} return.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Logs an exception thrown by queued work, as Cocoa logs an uncaught one, and goes on.
	 */
	private static void report(Exception e) {
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		System.err.println("uncaught exception on the run loop:");
		cause.printStackTrace();
	}
}
