/*
 * Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members that
 * SplashActivity calls, showing a plain placeholder instead of an ad.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
	void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

	interface SplashAdListener {
		void onError(int code, String message);

		void onTimeout();

		void onSplashAdLoad(TTSplashAd ad);
	}
}
