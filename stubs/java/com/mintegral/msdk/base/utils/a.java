/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class a {
	/** @return the plain Base64 of the text */
	public static String b(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
