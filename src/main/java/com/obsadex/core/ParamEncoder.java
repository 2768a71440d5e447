package com.obsadex.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Android's Base64, for the parameter strings of requests.
 */
public class ParamEncoder {
	/** @return the URL-safe Base64 of the parameter string */
	public static String encode(String params) {
		// URL_SAFE writes '-' and '_' for '+' and '/', and NO_WRAP adds no line breaks; '='
		// padding is kept. "a=1" gives "YT0x".
		return Base64.encodeToString(params.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
