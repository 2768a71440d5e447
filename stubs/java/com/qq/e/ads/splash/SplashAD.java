/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members that SplashActivity
 * calls, showing a plain placeholder instead of an ad.
 * The splash is a solid green "AD" view: shown and exposed at once, clickable, dismissed after 3 s.
 * An empty placement id loads no ad (onNoAD).
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final String posId;
	private final SplashADListener listener;

	public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
		this.activity = activity;
		this.posId = posId;
		this.listener = listener;
	}

	public void fetchAndShowIn(final ViewGroup container) {
		if (TextUtils.isEmpty(posId)) {
			handler.post(() -> listener.onNoAD(new AdError("no ad for placement " + posId)));
			return;
		}
		final TextView view = new TextView(activity);
		view.setText("AD");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(46, 125, 50));
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(v -> listener.onADClicked());
		handler.post(() -> {
			container.addView(view);
			listener.onADLoaded(System.currentTimeMillis() + 3000);
			listener.onADPresent();
			listener.onADExposure();
		});
		handler.postDelayed(() -> listener.onADDismissed(), 3000);
	}
}
