package com.welretia.getparameters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Requests to the config server, whose address is the application meta-data "config_server", and
 * the config that the ad code reads.
 */
public class WelretiaHttp {
	private static final WelretiaHttp instance = new WelretiaHttp();

	/**
	 * Volatile because it is set from request threads and read from the ad code's thread.
	 */
	private volatile String config;

	public static WelretiaHttp getInstance() {
		return instance;
	}

	/** Asks for the config of the package; answers off the main thread. */
	public void Upload(Context context, String packageName, HttpListener listener) {
		get(context, "config?package=" + encode(packageName), listener);
	}

	/** Asks for the switch of the package in the channel; answers off the main thread. */
	public void GetSwitch(Context context, String packageName, String channel, final SwitchHttpListener listener) {
		get(context, "switch?package=" + encode(packageName) + "&channel=" + encode(channel), new HttpListener() {
			// Passes the shared GET's answer through to the switch listener unchanged.
			@Override
			public void Response(String message) {
				listener.Response(message);
			}

			@Override
			public void Failure(String error) {
				listener.Failure(error);
			}
		});
	}

	/** Makes this the config that ParseJson reads. */
	public void setConfig(String config) {
		this.config = config;
	}

	/** @return the key's value in the config, or null when the key or the config is missing */
	public String ParseJson(String key) {
		try {
			// A null or non-JSON config throws here and gives null. So does a key whose value
			// cannot be read as a string.
			JSONObject json = new JSONObject(config);
			return json.has(key) ? json.getString(key) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** @return the application's meta-data value of that name, or null */
	public static String getMetaData(Context context, String name) {
		try {
			Context app = context.getApplicationContext();
			Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Bundle.getString gives null when the value is not a String, for example a number in
			// the manifest.
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private void get(Context context, String path, final HttpListener listener) {
		final String address = getMetaData(context, "config_server") + path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					try {
						// Any status other than 200 is reported as a failure "HTTP <code>".
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new Exception("HTTP " + connection.getResponseCode());
						}
						body = read(connection.getInputStream());
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					// Both callbacks run on this worker thread.
					listener.Failure(e.toString());
					return;
				}
				listener.Response(body);
			}
		}).start();
	}

	/**
	 * Spaces become '+'. A null value, or any other failure, is thrown on the caller's thread as
	 * IllegalStateException.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the stream to its end as UTF-8. */
	static String read(InputStream in) throws Exception {
		// Decoded only after the end, so a multi-byte character split across reads stays whole.
		// The caller closes the stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
