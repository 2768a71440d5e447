package com.obsadex;

/** Settings of the request library. */
public class ApiConfig {
	/** The ad API's address; by default the stand-in server on this machine. */
	public static String baseUrl = "http://localhost:8765/ad";
}
