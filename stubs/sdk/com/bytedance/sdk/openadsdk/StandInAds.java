// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
// Helpers shared by the stand-in classes of this package (not part of the SDK's API): callbacks go
// through the main looper, ads are a plain placeholder view ("广告" on a solid background).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class StandInAds {
    /** The load failed because TTAdSdk.start has not succeeded for this application (no init, or a blank app id). */
    static final int ERROR_NOT_STARTED = 40000;
    /** The load failed because the ad slot's code id is empty. */
    static final int ERROR_CODE_ID_EMPTY = 40006;

    private static final int BACKGROUND = 0xFFE0E0E0;
    private static final int TEXT = 0xFF757575;

    private StandInAds() {}

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    static void postDelayed(Runnable action, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }

    /** The error a load of this slot from this context ends with, or null when an ad is delivered. */
    static CSJAdError loadError(Context context, AdSlot slot) {
        if (!TTAdSdk.isStarted(context)) {
            return new CSJAdError(ERROR_NOT_STARTED, "SDK 未初始化");
        }
        String codeId = slot.getCodeId();
        if (codeId == null || codeId.trim().isEmpty()) {
            return new CSJAdError(ERROR_CODE_ID_EMPTY, "广告位ID为空");
        }
        return null;
    }

    static int px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The placeholder ad: "广告" on a solid background, with a close control at the top end. */
    static FrameLayout adView(Context context, String closeText, View.OnClickListener onClose) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(BACKGROUND);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(TEXT);
        label.setGravity(Gravity.CENTER);
        frame.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText(closeText);
        close.setTextColor(TEXT);
        int padding = px(context, 8);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(onClose);
        frame.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }

    /** Shows content in a full-screen dialog over the activity (video ads). */
    static Dialog showFullScreen(Activity activity, View content) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }
}
