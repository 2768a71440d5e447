/*
 * Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members that
 * SplashActivity calls, showing a plain placeholder instead of an ad.
 */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
	final String codeId;

	private AdSlot(String codeId) {
		this.codeId = codeId;
	}

	public static class Builder {
		private String codeId;

		public Builder setCodeId(String codeId) {
			this.codeId = codeId;
			return this;
		}

		public Builder setSupportDeepLink(boolean value) {
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			return this;
		}

		public AdSlot build() {
			return new AdSlot(codeId);
		}
	}
}
