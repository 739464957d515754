// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// A native express ad view: render() fills it with the placeholder and reports onRenderSuccess;
// onADExposure follows when it is attached to a window, a click reports onADClicked, "×" onADClosed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandInAds;

public final class NativeExpressADView extends FrameLayout {
    /** Height in dp for ADSize.AUTO_HEIGHT. */
    private static final int AUTO_HEIGHT_DP = 120;

    private final ADSize adSize;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(
                adSize.getWidth() > 0 ? StandInAds.px(context, adSize.getWidth()) : ViewGroup.LayoutParams.MATCH_PARENT,
                StandInAds.px(context, adSize.getHeight() > 0 ? adSize.getHeight() : AUTO_HEIGHT_DP)));
    }

    public void render() {
        StandInAds.post(() -> {
            if (destroyed || rendered) {
                return;
            }
            rendered = true;
            addView(StandInAds.adView(getContext(), "×", v -> {
                if (!destroyed) {
                    listener.onADClosed(this);
                }
            }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                if (!destroyed) {
                    listener.onADClicked(this);
                }
            });
            listener.onRenderSuccess(this);
            if (isAttachedToWindow()) {
                expose();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rendered) {
            expose();
        }
    }

    private void expose() {
        if (exposed || destroyed) {
            return;
        }
        exposed = true;
        listener.onADExposure(this);
    }

    /** After destroy the view reports nothing more. */
    public void destroy() {
        destroyed = true;
    }
}
