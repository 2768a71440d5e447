/*
 * Stand-in for the TuttiData analytics SDK, which no registry serves: event logs the event
 * (tag "TuttiData") instead of sending it.
 */
package com.welretia.tuttidata.api;

import android.util.Log;

import java.util.Map;

public class TuttiData {
	private static final TuttiData instance = new TuttiData();

	public static TuttiData getInstance() {
		return instance;
	}

	public void event(String eventId, Map<String, String> params) {
		Log.i("TuttiData", eventId + " " + params);
	}
}
