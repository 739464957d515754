package com.valrobex.adlibrary.bean

/**
 * 一个页面的广告配置（按页面名存在 SPUtil 里），由 Gson 解析；没有配置的广告位为 null
 */
class AdPager {
    //开屏
    val spread_screen: AdType? = null
    //banner
    val banner_screen: AdType? = null
    //插屏
    val insert_screen: AdType? = null
    //原生/信息流
    val native_screen: AdType? = null
    //激励视频
    val incentive_video: AdType? = null
}
