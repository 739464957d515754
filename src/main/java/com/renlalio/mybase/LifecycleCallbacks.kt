/*
 * Tracks whether the app is in front by counting activities started minus stopped. When the count
 * reaches zero, it stores the time the app went to the background. When the app returns, it reads
 * that time back to decide whether to open the splash-ad activity.
 */
package com.renlalio.mybase

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.SPUtil

class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    companion object {
        private const val AD_APP_BACKGROUND_TIME = "app_back_time"
    }

    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so zero means no activity is
     * visible.
     */
    private var activityFrontCount = 0  //Activity计数器
    private var isFront: Boolean = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        activityFrontCount++
        if (!isFront) {
            isFront = true
            iLog("进入前台", "前后台切换")
            // Returning through a splash screen shows no extra ad on top of it.
            if (activity::class.java !in listOf(BaseConstant.splashActivityCls, BaseConstant.splashAdActivityCls)) {
                gotoSplashADActivity(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        activityFrontCount--
        if (activityFrontCount == 0) {
            iLog("进入后台", "前后台切换")
            isFront = false
            // needSplashAD reads this value on the next return to the foreground.
            SPUtil.getInstance().putLong(AD_APP_BACKGROUND_TIME, System.currentTimeMillis())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    private fun gotoSplashADActivity(activity: Activity) {
        // Ads show only if the stored ad_splash_status flag is true and enough background time has
        // passed.
        if (SPUtil.getInstance().getBoolean("ad_splash_status") && needSplashAD()) {
            val splashAdActivityCls = BaseConstant.splashAdActivityCls ?: return
            val intent = Intent(activity, splashAdActivityCls)
            activity.startActivity(intent)
        }
    }

    private fun needSplashAD(): Boolean {
        // With nothing stored, the default 0 makes the elapsed time the whole current epoch time,
        // which passes any period.
        val backgroundTime = System.currentTimeMillis() - SPUtil.getInstance().getLong(AD_APP_BACKGROUND_TIME, 0)
        // The stored period is in seconds and defaults to 5, which gives 5000 ms.
        val period = SPUtil.getInstance().getInt("ad_spread_period", 5) * 1000L
        // A period of 0 turns the ad off. With a 5000 ms period, 7000 ms in the background gives
        // true and 3000 ms gives false.
        return backgroundTime >= period && period != 0L
    }
}
