// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
// The reward video is the placeholder in a full-screen dialog: onAdShow, then after 15 s of
// "playing" onVideoComplete, onRewardVerify(true, ...) and onRewardArrived; "×" closes it
// (onAdClose) at any time, without reward when the video has not finished. It shows once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public final class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    static final long VIDEO_MILLIS = 15000;
    /** Reward type of onRewardArrived: the base reward. */
    private static final int REWARD_TYPE_BASE = 0;

    private RewardAdInteractionListener listener;
    private Dialog dialog;
    private boolean closed;

    TTRewardVideoAd() {}

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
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
            if (closed || listener == null) {
                return;
            }
            listener.onVideoComplete();
            listener.onRewardVerify(true, 0, "", 0, null);
            listener.onRewardArrived(true, REWARD_TYPE_BASE, new Bundle());
        }, VIDEO_MILLIS);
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
