// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
// The SDK configuration; the stand-in reads only the app id.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static final class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /** Accepted; the stand-in shows no app name anywhere. */
        public Builder appName(String appName) {
            return this;
        }

        /** Accepted; the stand-in reads no device data, so it has nothing to ask the controller. */
        public Builder customController(TTCustomController controller) {
            return this;
        }

        /** Accepted; the stand-in writes no SDK log. */
        public Builder debug(boolean debug) {
            return this;
        }

        /** Accepted; the stand-in runs in the calling process only. */
        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
