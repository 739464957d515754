/*
 * Runs once at app start. It fills the shared BaseConstant slots with this app's home, splash,
 * splash-ad and subscription activity classes. It then registers the foreground/background tracker
 * and starts the ad controller.
 */
package com.renlalio.mybase

import com.ixravo.fanyi.ui.activity.HomeActivity
import com.ixravo.fanyi.ui.activity.NewOpenVipActivity
import com.ixravo.fanyi.ui.activity.SubscriptionActivity
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.manager.AdController
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.BaseConstant

class AppApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        // These slots are filled before any activity starts, because LifecycleCallbacks checks the
        // splash classes and launches the splash-ad class from them.
        BaseConstant.homeActivityCls = HomeActivity::class.java
        BaseConstant.splashAdActivityCls = SplashActivityAD::class.java
        BaseConstant.splashActivityCls = SplashActivity::class.java
        BaseConstant.subscriptionActivityCls = SubscriptionActivity::class.java //VIP订阅页面
        BaseConstant.newOpenVipActivity = NewOpenVipActivity::class.java

        registerActivityLifecycleCallbacks(LifecycleCallbacks())
        AdController.init()
    }
}
