package com.valrobex.adlibrary.adInterface

import android.view.ViewGroup

interface IBannerAd {
    /**
     * Banner广告
     * @param container 要显示的布局
     */
    fun showBannerAd(container: ViewGroup)
}
