package com.valrobex.adlibrary.adInterface

import android.view.ViewGroup
import com.valrobex.adlibrary.ad.AbstractAd

interface INativeAd {
    /**
     * 原生广告
     * @param container 要展示的布局
     * @param adCount 要加载广告的个数
     * @param reRequestAction != null 需要重新请求
     */
    fun showNativeAd(container: ViewGroup, adCount: Int = 1, reRequestAction: ((AbstractAd) -> Unit)? = null)
}
