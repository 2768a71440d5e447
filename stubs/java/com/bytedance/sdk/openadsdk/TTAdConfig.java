/*
 * Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members that
 * SplashActivity calls, showing a plain placeholder instead of an ad.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
	final String appId;

	private TTAdConfig(String appId) {
		this.appId = appId;
	}

	public static class Builder {
		private String appId;

		public Builder appId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder useTextureView(boolean value) {
			return this;
		}

		public Builder appName(String value) {
			return this;
		}

		public Builder titleBarTheme(int value) {
			return this;
		}

		public Builder allowShowNotify(boolean value) {
			return this;
		}

		public Builder allowShowPageWhenScreenLock(boolean value) {
			return this;
		}

		public Builder directDownloadNetworkType(int... types) {
			return this;
		}

		public Builder supportMultiProcess(boolean value) {
			return this;
		}

		public TTAdConfig build() {
			return new TTAdConfig(appId);
		}
	}
}
