package com.valrobex.adlibrary.adInterface

interface ILoadRewardVideoAd {
    /**
     * 加载激励视频广告
     * @param call 触发点添加的监听
     */
    fun loadRewardVideoAd(call: IRewardVideoLoadingCall)
}
