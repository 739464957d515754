/*
 * A loaded reward video, shown when the caller chooses.
 */
package com.valrobex.adlibrary.adInterface

import android.app.Activity

/**
 * 已加载好的激励视频
 */
interface IShowRewardVideo {
    /**
     * Plays the video in activity and reports progress through play.
     */
    fun showRewardVideo(activity: Activity, play: IRewardVideoPlayCall)
}
