// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClicked();

    /** The user closed the banner with its "×". */
    void onADClosed();
}
