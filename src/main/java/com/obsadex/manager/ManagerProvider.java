/*
 * Creates one shared provider lazily on the first call, under a lock; the Context argument is
 * ignored, and every caller gets the same TaskManager.
 */
package com.obsadex.manager;

import android.content.Context;

/** Gives the library's managers. */
public class ManagerProvider {
	private static ManagerProvider instance;

	private final TaskManager taskManager = new TaskManager();

	public static synchronized ManagerProvider getInstance(Context context) {
		if (instance == null) {
			instance = new ManagerProvider();
		}
		return instance;
	}

	public TaskManager getTaskManager() {
		return taskManager;
	}
}
