/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk.base.common.net.a;

import android.os.Build;

import com.mintegral.msdk.base.common.net.l;

public class d {
	/** Adds the SDK's common unencrypted parameters. */
	public static void d(l params) {
		params.a("platform", "1");
		params.a("api_level", String.valueOf(Build.VERSION.SDK_INT));
	}
}
