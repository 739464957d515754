/*
 * Holds the app ID and ad slot IDs for each platform, parsed by Gson from the config response;
 * every field stays null when its key is missing.
 */
package com.valrobex.adlibrary.bean

/**
 * 广告配置接口返回的 data，由 Gson 解析；各页面的配置由 AdUtil 直接按页面名保存
 */
class AdData {
    //各平台的应用ID和广告位ID
    val advertisement: Advertisement? = null

    /**
     * Per-platform keys are grouped by the comment above each group, one app key plus slot keys.
     */
    class Advertisement {
        //头条
        val kTouTiaoAppKey: String? = null
        /**
         * Slot IDs for splash, banner, interstitial, native and reward video.
         */
        val kTouTiaoKaiPing: String? = null
        val kTouTiaoBannerKey: String? = null
        val kTouTiaoChaPingKey: String? = null
        val kTouTiaoSeniorKey: String? = null
        val kTouTiaoJiLiKey: String? = null
        //腾讯
        val kGDTMobSDKAppKey: String? = null
        /**
         * Same slot kinds, except that native has its own key.
         */
        val kGDTMobSDKChaPingKey: String? = null
        val kGDTMobSDKKaiPingKey: String? = null
        val kGDTMobSDKBannerKey: String? = null
        val kGDTMobSDKNativeKey: String? = null
        val kGDTMobSDKJiLiKey: String? = null
    }
}
