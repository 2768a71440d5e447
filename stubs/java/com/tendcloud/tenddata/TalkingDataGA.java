/*
 * Stand-in for the TalkingData analytics SDK, which no registry serves: onEvent logs the event
 * (tag "TalkingDataGA") instead of sending it.
 */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
	public static void onEvent(String eventId, Map<String, String> params) {
		Log.i("TalkingDataGA", eventId + " " + params);
	}
}
