// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// initWithoutStart keeps the app id and the application; start succeeds when the id is not blank.
// Until then, and for loads from another application, every ad load fails with error code 2003.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.StandInAds;

import java.lang.ref.WeakReference;

public final class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static String appId;
    private static WeakReference<Context> application = new WeakReference<>(null);

    private GDTAdSdk() {}

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.appId = appId;
        application = new WeakReference<>(context.getApplicationContext());
        StandInAds.setStartedFor(null);
    }

    public static void start(OnStartListener listener) {
        if (appId == null || appId.trim().isEmpty()) {
            StandInAds.setStartedFor(null);
            StandInAds.post(() -> listener.onStartFailed(new IllegalStateException("appId 为空")));
            return;
        }
        StandInAds.setStartedFor(application.get());
        StandInAds.post(listener::onStartSuccess);
    }
}
