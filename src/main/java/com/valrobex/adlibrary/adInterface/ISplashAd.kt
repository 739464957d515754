package com.valrobex.adlibrary.adInterface

import android.view.ViewGroup
import com.valrobex.adlibrary.ad.AbstractAd

interface ISplashAd {
    /**
     * 开屏广告
     * @param container 要展示的布局
     * @param finishAction 关闭或者加载失败执行的动作
     * @param reRequestAction != null 需要重新请求
     */
    fun showSplashAd(
        container: ViewGroup,
        finishAction: () -> Unit,
        reRequestAction: ((AbstractAd) -> Unit)? = null
    )
}
