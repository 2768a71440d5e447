/*
 * Shows a splash ad at launch, then opens the app's main activity, whose class name is read from a
 * string resource named MainActivity. onCreate shows the "loading" layout and, on Android 6.0 and
 * later, requests any missing phone, storage and location permissions; getmessage runs whatever
 * the answer. getmessage reads ad ids from WelretiaHttp's parsed config, first with the channel
 * prefix and then without. It starts TTAdSdk if both of its ids exist, otherwise SplashAD,
 * otherwise retries once after three seconds. Errors, timeouts, skips and dismissals lead to
 * goToMainActivity, as does resuming after onStop.
 */
package com.welretia.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.welretia.getparameters.WelretiaHttp;
import com.welretia.tuttidata.api.TuttiData;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {
	/**
	 * 3000 ms, used both as the TTAdSdk load timeout and as the delay before a config retry.
	 */
	private static final int AD_TIME_OUT = 3000;
	private static final int MSG_GO_MAIN = 1;
	private final static String TAG = "ADManager";
	private boolean mForceGoMain;
	private boolean mHasLoaded;
	private Activity context;
	/**
	 * Limits retries to one: the first empty lookup sets it and schedules a retry, and the second
	 * empty lookup gives up.
	 */
	private Boolean getConfigAgain = false;
	private TTAdNative mTTAdNative;// 穿山甲开屏广告加载类
	private FrameLayout mSplashContainer;// 用于展示开屏广告的FrameLayout
	private String CSJ_APPID;
	private String CSJ_SplashID;
	private String GDT_APPID;
	private String GDT_SplashID;
	private SplashAD splashAD;
	private String channel;
	GetParameters Getparameters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Getparameters = new GetParameters();
		// The layout is looked up by name at runtime, so the host app must provide a layout named
		// loading.
		int loadingLayout = getResources().getIdentifier("loading", "layout", getPackageName());
		setContentView(loadingLayout);
		// Ad views are added to the activity's root content frame, on top of the loading layout.
		mSplashContainer = findViewById(android.R.id.content);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermission();
		} else {
			getmessage();
		}
	}

	@SuppressLint("NewApi")
	private void checkAndRequestPermission() {
		List<String> lackedPermission = new ArrayList<String>();
		if (!(checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
		}
		if (!(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!(checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		}
		// When every permission is already granted, getmessage runs at once; otherwise it waits
		// for onRequestPermissionsResult with request code 1024.
		if (lackedPermission.size() == 0) {
			getmessage();
		} else {
			String[] requestPermissions = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermissions);
			requestPermissions(requestPermissions, 1024);
		}
	}

	/**
	 * An empty array also yields true, since the loop only rejects explicit denials.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both branches call getmessage, so ads load whether or not the permissions were granted.
		if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
			getmessage();
		} else {
			getmessage();
		}
	}

	// 获取数据
	private void getConfig() {
		String Splash = WelretiaHttp.getInstance().ParseJson("TopOn_AD_Splash");
		if (Splash == null) {
			if (getConfigAgain == false) {
				getConfigAgain = true;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getConfig();
					}
				}, AD_TIME_OUT);
			} else {
				goToMainActivity();
			}

		} else {
		}

	}

	private void getmessage() {
		// Keys join channel and suffix; e.g. channel "X" looks up "X_CSJ_APPID". A null result
		// counts as missing.
		channel =  ADManager.getInstance().getChannelFromMeta(context);
		CSJ_APPID = WelretiaHttp.getInstance().ParseJson(channel + "_CSJ_APPID");
		CSJ_SplashID = WelretiaHttp.getInstance().ParseJson(channel + "_CSJ_Splash");
		GDT_APPID = WelretiaHttp.getInstance().ParseJson(channel + "_GDT_APPID");
		GDT_SplashID = WelretiaHttp.getInstance().ParseJson(channel + "_GDT_Splash");
		if (CSJ_APPID != null && CSJ_SplashID != null) {
			Log.d(TAG, "设置为" + channel + "CSJ开屏广告");
			csj_splashActivity();
		} else if (GDT_APPID != null && GDT_SplashID != null) {
			Log.d(TAG, "设置为" + channel + "GDT开屏广告");
			gdt_splashActivity();
		} else {
			// Fallback to the channel-independent keys. When both networks have full ids, the
			// TTAdSdk branch wins, as in the channel lookup.
			CSJ_APPID = WelretiaHttp.getInstance().ParseJson("CSJ_APPID");
			CSJ_SplashID = WelretiaHttp.getInstance().ParseJson("CSJ_Splash");
			GDT_APPID = WelretiaHttp.getInstance().ParseJson("GDT_APPID");
			GDT_SplashID = WelretiaHttp.getInstance().ParseJson("GDT_Splash");
			if (CSJ_APPID != null && CSJ_SplashID != null) {
				Log.d(TAG, "通用CSJ开屏广告");
				csj_splashActivity();
			} else if (GDT_APPID != null && GDT_SplashID != null) {
				Log.d(TAG, "通用GDT开屏广告");
				gdt_splashActivity();
			} else {
				// If the ids are still missing after one delayed retry, no splash is shown and the
				// main activity opens.
				if (getConfigAgain == false) {
					getConfigAgain = true;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getmessage();
						}
					}, AD_TIME_OUT);
				} else {
					Log.d(TAG, "经过三秒获取开屏参数获取不到 不展示");
					goToMainActivity();
				}
			}
		}
	}

	private void csj_splashActivity() {
		// TTAdSdk is initialised with CSJ_APPID on each run of this path, before the ad native
		// object is created from it.
		TTAdSdk.init(this,
				new TTAdConfig.Builder().appId(CSJ_APPID).useTextureView(false).appName("WelreTia_Game")
						.titleBarTheme(1).allowShowNotify(true)
						.allowShowPageWhenScreenLock(true).directDownloadNetworkType(4, 3)
						.supportMultiProcess(false).build());
		mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
		loadSplashAd();
	}

	// 加载广告
	private void loadSplashAd() {
		// 创建开屏广告请求参数AdSlot,具体参数含义参考文档
		AdSlot adSlot = new AdSlot.Builder().setCodeId(CSJ_SplashID).setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920).build();
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.d(TAG, message);
				mHasLoaded = true;
				goToMainActivity();
			}

			@Override
			public void onTimeout() {
				mHasLoaded = true;
				goToMainActivity();
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				mHasLoaded = true;
				if (ad == null) {
					return;
				}
				// 获取SplashView
				View view = ad.getSplashView();
				// Without a splash view the main activity opens at once; otherwise the view stays
				// until skip or time-over.
				if (view != null) {
					mSplashContainer.addView(view);
				} else {
					goToMainActivity();
				}
				// 设置SplashView的交互监听器
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						Log.d(TAG, "onAdClicked");
						 // Clicks and shows are reported to both TalkingDataGA and TuttiData under
						 // the same event name and channel map.
						 Map<String,String> eventParams = new HashMap<String,String>();
            	        	eventParams.put("广告渠道", "穿山甲");
            	        	TalkingDataGA.onEvent("开屏-点击", eventParams);
	            				TuttiData.getInstance().event("开屏-点击", eventParams);
					}

					@Override
					public void onAdShow(View view, int type) {
						Log.d(TAG, "onAdShow");
						 Map<String,String> eventParams = new HashMap<String,String>();
            	        	eventParams.put("广告渠道", "穿山甲");
            	        	TalkingDataGA.onEvent("开屏-展示", eventParams);
	            				TuttiData.getInstance().event("开屏-展示", eventParams);
					}

					@Override
					public void onAdSkip() {
						goToMainActivity();
					}

					@Override
					public void onAdTimeOver() {
						Log.d(TAG, "onAdTimeOver");
						goToMainActivity();
					}
				});
			}
		}, AD_TIME_OUT);
	}

	private void gdt_splashActivity() {
		// SplashAD receives GDT_SplashID and the value 2000. Only onNoAD and onADDismissed
		// navigate, so a shown ad stays until it is dismissed.
		splashAD = new SplashAD(this, GDT_SplashID, new SplashADListener() {
			@Override
			public void onNoAD(AdError adError) {
				Log.d(TAG, "onNoAD=" + adError.getErrorMsg());
				goToMainActivity();
			}

			@Override
			public void onADLoaded(long l) {
				Log.d(TAG, "广点通onADLoaded=" + l);
			}

			@Override
			public void onADTick(long l) {
			}

			@Override
			public void onADPresent() {
			}

			@Override
			public void onADExposure() {
				 Map<String,String> eventParams = new HashMap<String,String>();
    	        	eventParams.put("广告渠道", "广点通");
    	        	TalkingDataGA.onEvent("开屏-展示", eventParams);
            				TuttiData.getInstance().event("开屏-展示", eventParams);

			}
			@Override
			public void onADClicked() {
				 Map<String,String> eventParams = new HashMap<String,String>();
    	        	eventParams.put("广告渠道", "广点通");
    	        	TalkingDataGA.onEvent("开屏-点击", eventParams);
            				TuttiData.getInstance().event("开屏-点击", eventParams);
			}

			@Override
			public void onADDismissed() {
				goToMainActivity();
			}
		}, 2000);
		splashAD.fetchAndShowIn(mSplashContainer);
	}

	@Override
	protected void onResume() {
		// mForceGoMain is set in onStop, so coming back to this screen after leaving it goes
		// straight to the main activity.
		if (mForceGoMain) {
			goToMainActivity();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mForceGoMain = true;
	}

	private void goToMainActivity() {
		Intent intent = new Intent();
		// The target class name is the value of the string resource MainActivity. finish removes
		// the splash screen from the back stack.
		int mainActivityId = getResources().getIdentifier("MainActivity", "string", getPackageName());
		intent.setClassName(this, getString(mainActivityId));
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home presses are consumed when delivered, so these keys cannot close the splash
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
