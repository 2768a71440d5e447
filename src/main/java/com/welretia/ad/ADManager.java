package com.welretia.ad;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.welretia.getparameters.WelretiaHttp;

/** Holds the ad config and the switch answer of the app. */
public class ADManager {
	private static final String TAG = "ADManager";
	private static final ADManager instance = new ADManager();

	/**
	 * Volatile because it is written by the request thread and read by the game's thread.
	 */
	private volatile String switchMessage;

	public static ADManager getInstance() {
		return instance;
	}

	/** Starts the config fetch: the saved config, or the config server's. */
	public void applicationOnCreate(Application application) {
		// Returns at once; the answer comes back later through CallBackMessage.
		new GetParameters().GetMessage(application);
	}

	/** The config (or "package no exits", or "network error") becomes the one the ad code reads. */
	public void CallBackMessage(String message, Context context) {
		Log.d(TAG, "config: " + message);
		// Non-JSON answers are stored too. ParseJson then gives null for every key.
		WelretiaHttp.getInstance().setConfig(message);
	}

	/** Keeps the switch answer, or "error", for the game. */
	public void CallBackSwitchMessage(String message) {
		// Holds null until the first switch answer arrives.
		switchMessage = message;
	}

	public String getSwitchMessage() {
		return switchMessage;
	}

	/** @return the meta-data "channel" of the app */
	public String getChannelFromMeta(Context context) {
		return WelretiaHttp.getMetaData(context, "channel");
	}
}
