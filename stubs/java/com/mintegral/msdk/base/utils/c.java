/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk.base.utils;

import android.content.Context;

public class c {
	/** @return the package name as sent for pkg_source, "" for none */
	public static String a(String packageName, Context context) {
		return packageName == null ? "" : packageName;
	}
}
