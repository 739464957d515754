// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// loadAD answers on the main looper with onNoAD (see StandInAds.loadError) or onADReceive; show
// puts the placeholder in a dialog over the activity (onADExposure), "×" closes it (onADClosed).
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAds;

public final class UnifiedInterstitialAD {
    private static final int SIZE_DP = 300;

    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean received;
    private Dialog dialog;
    private boolean closed;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (destroyed) {
                return;
            }
            AdError error = StandInAds.loadError(activity, posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            received = true;
            listener.onADReceive();
        });
    }

    public void show() {
        if (!received || dialog != null || destroyed || activity.isFinishing()) {
            return;
        }
        View view = StandInAds.adView(activity, "×", v -> close());
        view.setMinimumWidth(StandInAds.px(activity, SIZE_DP));
        view.setMinimumHeight(StandInAds.px(activity, SIZE_DP));
        view.setOnClickListener(v -> {
            if (!closed) {
                listener.onADClicked();
            }
        });
        dialog = StandInAds.showDialog(activity, view, false);
        StandInAds.post(() -> {
            if (!closed) {
                listener.onADExposure();
            }
        });
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        dialog.dismiss();
        listener.onADClosed();
    }

    /** Takes a showing ad off the screen; after destroy the ad reports nothing more. */
    public void destroy() {
        destroyed = true;
        closed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
