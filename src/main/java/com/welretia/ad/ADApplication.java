/*
 * Application entry point: onCreate hands the application to the ADManager singleton before the
 * superclass onCreate runs, and attachBaseContext adds only a log line.
 */
package com.welretia.ad;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class ADApplication extends Application {
	@Override
	public void onCreate() {
		ADManager.getInstance().applicationOnCreate(this);
		Log.d("ADManager", "This is oncreate");

		Log.d("ADManager", "Version:" + "20200415");
		super.onCreate();
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Log.d("ADManager", "Invoke SuperSDK attachBaseContext");
	}

}
