package com.selrorex.util;

import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

/**
 * A thread that can be paused and cancelled, and that hands its result to a target's method on a
 * run loop: by default the run loop of the thread that constructs it.
 */
public class WorkerThread extends Thread {

	private NSRunLoop runLoop;
	private Object target;
	private String method;
	private boolean cancelled = false;
	private volatile boolean paused = false;

	/**
	 * Creates a worker that reports to no one.
	 *
	 * @param name the thread's name
	 */
	public WorkerThread(String name) {
		this(name, null, null);
	}

	/**
	 * Creates a worker that reports on the run loop of the constructing thread.
	 *
	 * @param name the thread's name
	 * @param target the object told
	 * @param method the method told
	 */
	public WorkerThread(String name, Object target, String method) {
		this(name, NSRunLoop.currentRunLoop(), target, method);
	}

	/**
	 * Creates a worker that reports on the given run loop.
	 *
	 * @param name the thread's name
	 * @param runLoop the run loop the method runs on
	 * @param target the object told
	 * @param method the method told
	 */
	public WorkerThread(String name, NSRunLoop runLoop, Object target, String method) {
		super(name);
		this.runLoop = runLoop;
		this.target = target;
		this.method = method;
	}

	/**
	 * Asks the worker to stop; a paused worker wakes to see it.
	 */
	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}

	/**
	 * Returns whether the worker was cancelled. The worker polls this between steps, so a paused
	 * worker waits here until it is unpaused or cancelled.
	 *
	 * @return whether it was cancelled
	 */
	public synchronized boolean isCancelled() {
		while (paused && !cancelled) {
			try {
				wait();
			} catch (InterruptedException e) {
				return cancelled;
			}
		}
		return cancelled;
	}

	/**
	 * Pauses the worker at its next step.
	 */
	public synchronized void pause() {
		paused = true;
	}

	/**
	 * Lets a paused worker go on.
	 */
	public synchronized void unpause() {
		paused = false;
		notifyAll();
	}

	/**
	 * Returns whether the worker is paused.
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Calls the target's method, taking no argument, on the run loop.
	 */
	protected void finished() {
		runLoop.performSelectorWithOrder(new NSSelector(method, new Class[] {}), target, null, 0, null);
	}

	/**
	 * Calls the target's method with the value on the run loop.
	 *
	 * @param value the value
	 */
	protected void finished(Object value) {
		runLoop.performSelectorWithOrder(new NSSelector(method, new Class[] { Object.class }), target, value, 0, null);
	}

	/**
	 * Fires a timer without a value at the target's method on the run loop.
	 */
	protected void callback() {
		callback(null);
	}

	/**
	 * Fires a timer at the target's method on the run loop; the timer's userInfo is the value.
	 *
	 * @param value the value
	 */
	protected void callback(Object value) {
		NSSelector selector = new NSSelector(method, new Class[] { NSTimer.class });
		runLoop.addTimer(new NSTimer(0, target, selector, value, false), NSRunLoop.DefaultRunLoopMode);
	}
}
