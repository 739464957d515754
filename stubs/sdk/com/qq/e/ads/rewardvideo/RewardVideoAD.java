// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// loadAD answers on the main looper with onError (see StandInAds.loadError) or onADLoad; showAD
// puts the placeholder in a full-screen dialog: onADShow, after 15 s of "playing" onVideoComplete
// and onReward, and onADClose when "×" closes it (without reward before the end). It shows once.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RewardVideoAD {
    static final long VIDEO_MILLIS = 15000;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private Dialog dialog;
    private boolean closed;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            AdError error = StandInAds.loadError(context, posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
        });
    }

    public void showAD(Activity activity) {
        if (!loaded || dialog != null) {
            return;
        }
        dialog = StandInAds.showDialog(activity, StandInAds.adView(activity, "×", v -> close()), true);
        StandInAds.post(() -> {
            if (!closed) {
                listener.onADShow();
            }
        });
        StandInAds.postDelayed(() -> {
            if (closed) {
                return;
            }
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", UUID.randomUUID().toString());
            listener.onReward(reward);
        }, VIDEO_MILLIS);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        dialog.dismiss();
        listener.onADClose();
    }
}
