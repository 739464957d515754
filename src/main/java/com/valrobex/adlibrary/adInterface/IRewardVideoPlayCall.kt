/*
 * Callbacks a shown reward video reports while it plays.
 */
package com.valrobex.adlibrary.adInterface

/**
 * 激励视频播放过程的回调
 */
interface IRewardVideoPlayCall {
    /**
     * 关闭、跳过或播放出错
     */
    fun onAdClose()

    /**
     * Called when the video plays to its end.
     */
    fun onVideoComplete()

    /**
     * @param rewardVerify 奖励是否有效
     */
    fun onRewardVerify(rewardVerify: Boolean)
}
