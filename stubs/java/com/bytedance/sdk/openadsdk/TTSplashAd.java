/*
 * Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members that
 * SplashActivity calls, showing a plain placeholder instead of an ad.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
	View getSplashView();

	void setSplashInteractionListener(AdInteractionListener listener);

	interface AdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onAdSkip();

		void onAdTimeOver();
	}
}
