package com.welretia.getparameters;

/** Answer of a config request. */
public interface HttpListener {
	/** @param message the config (a JSON object), or "package no exits" */
	void Response(String message);

	/**
	 * Called on a worker thread, with the exception's text.
	 */
	void Failure(String error);
}
