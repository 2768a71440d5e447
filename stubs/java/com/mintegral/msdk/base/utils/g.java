/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk.base.utils;

import android.util.Log;

/** Logging. */
public class g {
	public static void a(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
