/*
 * Result of loading a reward video, successful or failed.
 */
package com.valrobex.adlibrary.adInterface

/**
 * 激励视频加载结果
 */
interface IRewardVideoLoadingCall {
    /**
     * 加载成功，videoAd 由调用方决定何时展示
     */
    fun onRewardSuccess(videoAd: IShowRewardVideo)

    fun onVideoError()
}
