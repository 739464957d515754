package com.renlalio.baselibrary

import android.content.Context
import android.os.Handler
import android.util.DisplayMetrics

/**
 * App-wide values. BaseApplication fills the first five in its onCreate; the app's Application
 * sets the Activity classes right after, so the shared screens can open them without depending on
 * the app package.
 */
object BaseConstant {
    lateinit var context: Context
    //主线程Handler
    lateinit var mainHandler: Handler
    lateinit var displayMetrics: DisplayMetrics
    //渠道，manifest中UMENG_CHANNEL的值，比如"_huawei"、"_360"
    var channel: String = ""
    var appName: String = ""
    //会员不显示广告
    var noAd: Boolean = false

    var homeActivityCls: Class<*>? = null
    var splashActivityCls: Class<*>? = null
    var splashAdActivityCls: Class<*>? = null
    var subscriptionActivityCls: Class<*>? = null //VIP订阅页面
    var newOpenVipActivity: Class<*>? = null
}
