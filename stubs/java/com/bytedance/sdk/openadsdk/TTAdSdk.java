/*
 * Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members that
 * SplashActivity calls, showing a plain placeholder instead of an ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
	static TTAdConfig config;

	public static void init(Context context, TTAdConfig config) {
		TTAdSdk.config = config;
	}

	public static TTAdManager getAdManager() {
		return new TTAdManager();
	}
}
