// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// fetchAdOnly answers on the main looper with onNoAD (see StandInAds.loadError) or onADLoaded;
// showAd fills the container with the placeholder, reports its exposure, and dismisses when "跳过"
// is clicked or after a 5 s countdown.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAds;

public final class SplashAD {
    static final long COUNT_DOWN_MILLIS = 5000;
    /** How long a fetched ad stays valid. */
    private static final long VALID_MILLIS = 30 * 60 * 1000;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean dismissed;

    /** The stand-in answers at once, well inside any fetchDelay, so fetchDelay is not needed. */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        StandInAds.post(() -> {
            AdError error = StandInAds.loadError(context, posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            loaded = true;
            listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MILLIS);
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        View view = StandInAds.adView(container.getContext(), "跳过", v -> dismiss());
        view.setOnClickListener(v -> {
            if (!dismissed) {
                listener.onADClicked();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandInAds.post(() -> {
            if (!dismissed) {
                listener.onADExposure();
            }
        });
        StandInAds.postDelayed(this::dismiss, COUNT_DOWN_MILLIS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        listener.onADDismissed();
    }
}
