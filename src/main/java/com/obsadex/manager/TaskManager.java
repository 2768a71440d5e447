package com.obsadex.manager;

import com.mintegral.msdk.base.common.e.a;

/** Runs tasks off the main thread. */
public class TaskManager {
	/** Runs task.a() on a worker thread, then tells the listener that it finished. */
	public void execute(final a task, final a.b listener) {
		// Each call starts its own thread, so tasks can overlap and have no fixed order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.a();
				// Reached only when task.a() returns normally. If it throws, the thread ends and
				// the listener hears nothing.
				listener.a(a.a_2.e);
			}
		}, "obsadex-task").start();
	}
}
