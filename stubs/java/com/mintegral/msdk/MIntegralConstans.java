/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk;

public class MIntegralConstans {
	public static boolean DEBUG = false;
}
