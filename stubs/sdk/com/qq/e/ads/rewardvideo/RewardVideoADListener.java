// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    /** The ad is loaded and can be shown. */
    void onADLoad();

    void onADShow();

    /** The reward is earned; map holds the transaction id under "transId". */
    void onReward(Map<String, Object> map);

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
