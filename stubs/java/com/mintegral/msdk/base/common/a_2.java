/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk), which no registry serves: only the members that
 * the request library calls.
 */
package com.mintegral.msdk.base.common;

/** Constant parameter values. */
public class a_2 {
	/** is_clever: yes. */
	public static final String v = "1";
}
