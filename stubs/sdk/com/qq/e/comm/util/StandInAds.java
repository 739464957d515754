// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// Helpers shared by the stand-in classes (not part of the SDK's API): which application the SDK
// started for (a load from another one, e.g. a new app process or Robolectric test, fails),
// the load check, callbacks through the main looper, the placeholder ad view ("广告" on a solid
// background).
package com.qq.e.comm.util;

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

import java.lang.ref.WeakReference;

public final class StandInAds {
    /** The load failed because GDTAdSdk.start has not succeeded for this application (no init, or a blank app id). */
    public static final int ERROR_NOT_STARTED = 2003;
    /** The load failed because the ad position id is empty. */
    public static final int ERROR_POS_ID_EMPTY = 4003;

    private static final int BACKGROUND = 0xFFE0E0E0;
    private static final int TEXT = 0xFF757575;

    /** The application GDTAdSdk started for, or null. */
    private static WeakReference<Context> startedFor = new WeakReference<>(null);

    private StandInAds() {}

    /** Records that the SDK started for context's application (null: not started). */
    public static void setStartedFor(Context context) {
        startedFor = new WeakReference<>(context == null ? null : context.getApplicationContext());
    }

    /** The error a load of this ad position from this context ends with, or null when an ad is delivered. */
    public static AdError loadError(Context context, String posId) {
        if (startedFor.get() == null || startedFor.get() != context.getApplicationContext()) {
            return new AdError(ERROR_NOT_STARTED, "SDK 未初始化");
        }
        if (posId == null || posId.trim().isEmpty()) {
            return new AdError(ERROR_POS_ID_EMPTY, "广告位ID为空");
        }
        return null;
    }

    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static void postDelayed(Runnable action, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }

    public static int px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The placeholder ad: "广告" on a solid background, with a close control at the top end. */
    public static FrameLayout adView(Context context, String closeText, View.OnClickListener onClose) {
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

    /** Shows content in a dialog over the activity: full screen for videos, else centred. */
    public static Dialog showDialog(Activity activity, View content, boolean fullScreen) {
        Dialog dialog = fullScreen
                ? new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                : new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }
}
