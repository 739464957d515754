// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// loadAD answers on the main looper with onNoAD (see StandInAds.loadError) or onADLoaded with
// the requested number of placeholder NativeExpressADViews.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAds;

import java.util.ArrayList;
import java.util.List;

public final class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> ads);

        void onNoAD(AdError error);

        void onRenderSuccess(NativeExpressADView adView);

        void onRenderFail(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        /** The user closed the ad with its "×". */
        void onADClosed(NativeExpressADView adView);
    }

    private final Context context;
    private final ADSize adSize;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        StandInAds.post(() -> {
            AdError error = StandInAds.loadError(context, posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeExpressADView> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                ads.add(new NativeExpressADView(context, adSize, listener));
            }
            listener.onADLoaded(ads);
        });
    }
}
