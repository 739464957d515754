// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
// An express (native, banner, draw feed) ad: render() hands the placeholder view to onRenderSuccess,
// onAdShow follows when the view is attached to a window, a click on it reports onAdClicked, and
// its "×" is the dislike: onShow, then onSelected(0, "不感兴趣").
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    /** The interaction type reported with show and click: the ad opens a web page. */
    static final int INTERACTION_TYPE_BROWSER = 2;
    /** Height in dp when the slot leaves the height to the SDK. */
    private static final float AUTO_HEIGHT_DP = 120f;

    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean destroyed;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp > 0 ? heightDp : AUTO_HEIGHT_DP;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /** The placeholder has no video to interrupt. */
    public void setCanInterruptVideoPlay(boolean canInterrupt) {}

    public void render() {
        StandInAds.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            FrameLayout view = StandInAds.adView(context, "×", v -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "不感兴趣");
                }
            });
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    widthDp > 0 ? StandInAds.px(context, widthDp) : ViewGroup.LayoutParams.MATCH_PARENT,
                    StandInAds.px(context, heightDp)));
            view.setOnClickListener(v -> {
                if (!destroyed) {
                    listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (!destroyed) {
                        listener.onAdShow(v, INTERACTION_TYPE_BROWSER);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {}
            });
            listener.onRenderSuccess(view, widthDp, heightDp);
        });
    }

    /** After destroy the ad reports nothing more. */
    public void destroy() {
        destroyed = true;
    }
}
