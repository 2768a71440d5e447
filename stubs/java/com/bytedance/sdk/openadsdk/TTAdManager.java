/*
 * Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members that
 * SplashActivity calls, showing a plain placeholder instead of an ad.
 * A loaded splash is a solid blue "AD" view: shown at once, clickable, over after 3 s.
 * An app or slot id that is empty loads no ad (onError).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class TTAdManager {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TTAdNative createAdNative(final Context context) {
		return new TTAdNative() {
			@Override
			public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
				if (TTAdSdk.config == null || TextUtils.isEmpty(TTAdSdk.config.appId)
						|| TextUtils.isEmpty(adSlot.codeId)) {
					handler.post(() -> listener.onError(40001, "no ad for slot " + adSlot.codeId));
					return;
				}
				final TextView view = new TextView(context);
				view.setText("AD");
				view.setTextColor(Color.WHITE);
				view.setBackgroundColor(Color.rgb(21, 101, 192));
				view.setGravity(Gravity.CENTER);
				handler.post(() -> listener.onSplashAdLoad(new TTSplashAd() {
					@Override
					public View getSplashView() {
						return view;
					}

					@Override
					public void setSplashInteractionListener(final AdInteractionListener interaction) {
						view.setOnClickListener(v -> interaction.onAdClicked(v, 1));
						handler.post(() -> interaction.onAdShow(view, 1));
						handler.postDelayed(() -> interaction.onAdTimeOver(), 3000);
					}
				}));
			}
		};
	}
}
