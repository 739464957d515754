// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// The banner is a view the app adds to its layout; loadAD answers on the main looper with onNoAD
// (see StandInAds.loadError) or fills it with the placeholder (onADReceive, then onADExposure once
// it is on a window). A click reports onADClicked, "×" onADClosed.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAds;

public final class UnifiedBannerView extends FrameLayout {
    private static final int HEIGHT_DP = 60;

    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean received;
    private boolean exposed;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, StandInAds.px(activity, HEIGHT_DP)));
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (destroyed) {
                return;
            }
            AdError error = StandInAds.loadError(getContext(), posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            removeAllViews();
            addView(StandInAds.adView(getContext(), "×", v -> {
                if (!destroyed) {
                    listener.onADClosed();
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                if (!destroyed) {
                    listener.onADClicked();
                }
            });
            received = true;
            listener.onADReceive();
            if (isAttachedToWindow()) {
                expose();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (received) {
            expose();
        }
    }

    private void expose() {
        if (exposed || destroyed) {
            return;
        }
        exposed = true;
        listener.onADExposure();
    }

    /** After destroy the banner reports nothing more. */
    public void destroy() {
        destroyed = true;
    }
}
