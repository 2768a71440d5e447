package com.welretia.getparameters;

/** Answer of a switch request. */
public interface SwitchHttpListener {
	/**
	 * Called on a worker thread.
	 */
	void Response(String message);

	/**
	 * Called on a worker thread, with the exception's text.
	 */
	void Failure(String error);
}
