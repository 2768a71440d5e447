package com.obsadex.request;

/** Receives the ad API's answer to a request. */
public interface RequestListener {
	/**
	 * Called on a worker thread, not the main thread.
	 */
	void onSuccess(String response);

	/**
	 * Called on a worker thread, with the failure as text.
	 */
	void onFailure(String error);
}
