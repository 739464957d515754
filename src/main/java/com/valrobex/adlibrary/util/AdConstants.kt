/*
 * Holds the ad library's shared keys and ad slot IDs. String constants name the interval counters,
 * the slot switches and the event names for each ad network and ad type. The slot ID properties
 * are read from the SPUtil store on first access and kept for the rest of the process, because
 * they use lazy. A value written to the store after its property was first read is not picked up
 * until the process restarts. So any stored ID must be saved before the first read.
 */
package com.valrobex.adlibrary.util

import com.renlalio.baselibrary.utils.SPUtil

object AdConstants {

    //广告出现次数间隔键
    const val SPLASH_TIME_KEY = "splash"
    const val BANNER_TIME_KEY = "banner"
    /**
     * Interstitial and full-screen ads share this one key, so any interval stored under it applies
     * to both.
     */
    const val INSERT_TIME_KEY = "insert" //插屏和全屏的
    const val NATIVE_TIME_KEY = "native"

    //广告位开关键
    const val AD_SPLASH_STATUS = "ad_splash_status"//开屏广告位
    const val HOME_PAGE = "home_page"//首页置底信息流

    //广告位ID：优先读取本地存储的配置，否则使用默认值
    val kTouTiaoAppKey by lazy { //头条应用ID
        SPUtil.getInstance().getString("kTouTiaoAppKey", "YOUR_TOUTIAO_APP_ID") ?: "YOUR_TOUTIAO_APP_ID"
    }
    val kTouTiaoKaiPing by lazy { //开屏
        SPUtil.getInstance().getString("kTouTiaoKaiPing", "YOUR_TOUTIAO_SPLASH_ID") ?: "YOUR_TOUTIAO_SPLASH_ID"
    }
    val kTouTiaoBannerKey by lazy { //Banner
        SPUtil.getInstance().getString("kTouTiaoBannerKey", "YOUR_TOUTIAO_BANNER_ID") ?: "YOUR_TOUTIAO_BANNER_ID"
    }
    val kTouTiaoChaPingKey by lazy { //插屏
        SPUtil.getInstance().getString("kTouTiaoChaPingKey", "YOUR_TOUTIAO_INTERSTITIAL_ID") ?: "YOUR_TOUTIAO_INTERSTITIAL_ID"
    }
    val kTouTiaoJiLiKey by lazy { //激励视频广告位
        SPUtil.getInstance().getString("kTouTiaoJiLiKey", "YOUR_TOUTIAO_REWARD_ID") ?: "YOUR_TOUTIAO_REWARD_ID"
    }
    val kTouTiaoSeniorKey by lazy { //原生模版/信息流广告
        SPUtil.getInstance().getString("kTouTiaoSeniorKey", "YOUR_TOUTIAO_NATIVE_ID") ?: "YOUR_TOUTIAO_NATIVE_ID"
    }
    val kTouTiaoFullScreenVideoKey by lazy { //全屏视频广告位
        SPUtil.getInstance().getString("kTouTiaoFullScreenVideoKey", "YOUR_TOUTIAO_FULLSCREEN_ID") ?: "YOUR_TOUTIAO_FULLSCREEN_ID"
    }
    val kTouTiaoDrawVideoKey by lazy { //信息流/沉浸式视频
        SPUtil.getInstance().getString("kTouTiaoDrawVideoKey", "YOUR_TOUTIAO_DRAW_VIDEO_ID") ?: "YOUR_TOUTIAO_DRAW_VIDEO_ID"
    }

    /**
     * The GDT IDs follow the same read-once pattern with their own keys and defaults.
     */
    val kGDTMobSDKAppKey by lazy {//腾讯广告
        SPUtil.getInstance().getString("kGDTMobSDKAppKey", "YOUR_GDT_APP_ID") ?: "YOUR_GDT_APP_ID"
    }
    val kGDTMobSDKChaPingKey by lazy { //插屏
        SPUtil.getInstance().getString("kGDTMobSDKChaPingKey", "YOUR_GDT_INTERSTITIAL_ID") ?: "YOUR_GDT_INTERSTITIAL_ID"
    }
    val kGDTMobSDKKaiPingKey by lazy { //开屏
        SPUtil.getInstance().getString("kGDTMobSDKKaiPingKey", "YOUR_GDT_SPLASH_ID") ?: "YOUR_GDT_SPLASH_ID"
    }
    val kGDTMobSDKBannerKey by lazy { //banner
        SPUtil.getInstance().getString("kGDTMobSDKBannerKey", "YOUR_GDT_BANNER_ID") ?: "YOUR_GDT_BANNER_ID"
    }
    val kGDTMobSDKNativeKey by lazy {//原生广告
        SPUtil.getInstance().getString("kGDTMobSDKNativeKey", "YOUR_GDT_NATIVE_ID") ?: "YOUR_GDT_NATIVE_ID"
    }
    val kGDTMobSDKJiLiKey by lazy {//激励
        SPUtil.getInstance().getString("kGDTMobSDKJiLiKey", "YOUR_GDT_REWARD_ID") ?: "YOUR_GDT_REWARD_ID"
    }


    //头条开屏广告
    const val SPLASH_SHOW_TT = "spreadShow_toutiao" //展示
    const val SPLASH_ERROR_TT = "spreadRequestError_toutiao" //报错
    const val SPLASH_REQUEST_TT = "spreadRequest_toutiao" //请求展示
    const val SPLASH_REQUEST_SUCCESS_TT = "spreadRequestSuccess_toutiao"  //成功
    const val SPLASH_TIME_OUT_TT = "spreadTimeOut_toutiao"  //响应超时

    //腾讯开屏广告
    const val SPLASH_SHOW_GDT = "spreadShow_gdt"
    const val SPLASH_ERROR_GDT = "spreadRequestError_gdt"
    const val SPLASH_REQUEST_GDT = "spreadRequest_gdt"
    const val SPLASH_REQUEST_SUCCESS_GDT = "spreadRequestSuccess_gdt"

    /*开屏广告展示类型*/
    const val START_PAGE = "start_page"//启动
    const val travel_page = "travel_page"
    const val setting_page = "setting_page"
    const val my_page = "my_page"
    const val exit_page = "exit_page"
    const val morning_reading_page = "morning_reading_page"


    //头条原生/信息流广告
    const val NATIVE_SHOW_TT = "nativeShow_toutiao" //展示
    const val NATIVE_ERROR_TT = "nativeRequestError_toutiao" //报错
    const val NATIVE_REQUEST_TT = "nativeRequest_toutiao" //请求展示
    const val NATIVE_REQUEST_SUCCESS_TT = "nativeRequestSuccess_toutiao"  //成功
    //腾讯原生
    const val NATIVE_SHOW_GDT = "nativeShow_gdt"
    const val NATIVE_ERROR_GDT = "nativeRequestError_gdt"
    const val NATIVE_REQUEST_GDT = "nativeRequest_gdt"
    /**
     * A GDT native render failure is a separate event from a request error.
     */
    const val NATIVE_FAIL_GDT = "nativeonRenderFail_gdt"
    const val NATIVE_REQUEST_SUCCESS_GDT = "nativeRequestSuccess_gdt"

    /**
     * Key for the ad interval limit setting.
     */
    const val AD_SPREAD_PERIOD = "ad_spread_period"// 广告间隔限制


}
