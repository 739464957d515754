// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
// The full-screen video is the placeholder in a full-screen dialog: onAdShow, onVideoComplete after
// 15 s of "playing", onAdClose when "×" closes it. It shows once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;
    private Dialog dialog;
    private boolean closed;

    TTFullScreenVideoAd() {}

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (dialog != null) {
            return;
        }
        View view = StandInAds.adView(activity, "×", v -> close());
        view.setOnClickListener(v -> {
            if (!closed && listener != null) {
                listener.onAdVideoBarClick();
            }
        });
        dialog = StandInAds.showFullScreen(activity, view);
        StandInAds.post(() -> {
            if (!closed && listener != null) {
                listener.onAdShow();
            }
        });
        StandInAds.postDelayed(() -> {
            if (!closed && listener != null) {
                listener.onVideoComplete();
            }
        }, TTRewardVideoAd.VIDEO_MILLIS);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        dialog.dismiss();
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
