/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members that SplashActivity
 * calls, showing a plain placeholder instead of an ad.
 */
package com.qq.e.comm.util;

public class AdError {
	private final String errorMsg;

	public AdError(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
