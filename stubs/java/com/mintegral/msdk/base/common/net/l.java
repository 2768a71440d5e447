/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk.base.common.net;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters, in the order they were added. */
public class l {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void a(String key, String value) {
		params.put(key, value);
	}

	/** @return the URL-encoded parameter string, key=value joined by &amp; */
	public String b() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
