// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
// init keeps the config and the application it was given; start succeeds when the config has a
// non-blank app id. Until then, and for loads from another application (a new app process, e.g.
// each Robolectric test), every ad load fails with error code 40000.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    private static TTAdConfig config;
    private static WeakReference<Context> application = new WeakReference<>(null);
    private static boolean started;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.config = config;
        application = new WeakReference<>(context.getApplicationContext());
        started = false;
    }

    public static void start(Callback callback) {
        String appId = config == null ? null : config.getAppId();
        if (appId == null || appId.trim().isEmpty()) {
            started = false;
            StandInAds.post(() -> callback.fail(StandInAds.ERROR_NOT_STARTED,
                    config == null ? "请先调用 init" : "appId 为空"));
            return;
        }
        started = true;
        StandInAds.post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /** Whether start succeeded for the application this context belongs to. */
    static boolean isStarted(Context context) {
        return started && application.get() == context.getApplicationContext();
    }
}
