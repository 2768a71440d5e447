/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk.base.common.e;

/** A task: a() does its work, b() stops it. */
public abstract class a {
	public abstract void a();

	public abstract void b();

	/** Told how a task ended. */
	public interface b {
		void a(int callbackKey);
	}

	/** Keys of how a task ended. */
	public static class a_2 {
		/** The task finished. */
		public static final int e = 5;
	}
}
