package com.obsadex.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsadex.ApiConfig;
import com.mintegral.msdk.base.common.net.l;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A request to the ad API. A subclass's task builds the parameters, then posts campaignWhat (a GET
 * of url) or cleverWhat (a POST of payload to ApiConfig.baseUrl); the answer, or the failure,
 * reaches the receiver from a worker thread.
 */
public abstract class BaseRequest {
	/**
	 * The what codes of the messages that the handler turns into sends.
	 */
	protected final int campaignWhat = 1;
	protected final int cleverWhat = 2;

	protected Context context;
	protected l params;
	protected String url;
	protected l payload;
	/**
	 * Read when a send starts. A receiver set later does not get the answer of a request already
	 * on its way.
	 */
	protected RequestListener receiver;
	/**
	 * Bound to the main looper, so sends are started from the main thread. The network work itself
	 * still runs on its own thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == campaignWhat) {
				send(url, null);
			} else if (msg.what == cleverWhat) {
				send(ApiConfig.baseUrl, payload.b());
			}
		}
	};

	public BaseRequest(Context context) {
		this.context = context;
	}

	public void setReceiver(RequestListener receiver) {
		this.receiver = receiver;
	}

	/** Adds the parameters common to every request. */
	protected void addParams(l params) {
		params.a("package_name", context.getPackageName());
		params.a("os_version", Build.VERSION.RELEASE);
	}

	/** GETs the address, or POSTs the form body when there is one, on a worker thread. */
	private void send(final String address, final String body) {
		// Captured now, so this thread reports to the receiver that was set when the send started.
		final RequestListener listener = receiver;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					// 5 s to connect and 5 s between reads. A timeout ends as a failure.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					try {
						if (body != null) {
							// Output is enabled only when there is a body. A null body is sent as
							// a plain GET.
							connection.setDoOutput(true);
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							try (OutputStream out = connection.getOutputStream()) {
								out.write(body.getBytes(StandardCharsets.UTF_8));
							}
						}
						// Any status other than 200 is reported as a failure "HTTP <code>", and
						// its body is not read.
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new Exception("HTTP " + connection.getResponseCode());
						}
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						InputStream in = connection.getInputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							bytes.write(buffer, 0, n);
						}
						// Decoded only after every byte has arrived, so a multi-byte character
						// split across two reads stays whole.
						answer = bytes.toString("UTF-8");
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					if (listener != null) {
						// The text is e.toString(), which starts with the exception's class name.
						listener.onFailure(e.toString());
					}
					return;
				}
				if (listener != null) {
					listener.onSuccess(answer);
				}
			}
		}, "obsadex-request").start();
	}
}
