/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members that SplashActivity
 * calls, showing a plain placeholder instead of an ad.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
	void onNoAD(AdError adError);

	void onADLoaded(long expireTimestamp);

	void onADTick(long millisUntilFinished);

	void onADPresent();

	void onADExposure();

	void onADClicked();

	void onADDismissed();
}
