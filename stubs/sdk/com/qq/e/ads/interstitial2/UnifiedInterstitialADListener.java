// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    /** The ad is loaded and can be shown. */
    void onADReceive();

    void onNoAD(AdError error);

    void onADExposure();

    void onADClicked();

    void onADClosed();
}
