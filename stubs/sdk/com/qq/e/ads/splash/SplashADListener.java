// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    /** The ad is fetched and can be shown until expireTimestamp (SystemClock.elapsedRealtime). */
    void onADLoaded(long expireTimestamp);

    void onNoAD(AdError error);

    void onADExposure();

    void onADClicked();

    void onADDismissed();
}
