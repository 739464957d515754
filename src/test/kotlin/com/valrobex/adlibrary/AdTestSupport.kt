package com.valrobex.adlibrary

import android.content.Intent
import android.view.View
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import com.valrobex.translate.textsOf
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Steps shared by the ad-layer tests. */
internal object AdFlow {
    fun launcherIntent(): Intent = RuntimeEnvironment.getApplication().run {
        packageManager.getLaunchIntentForPackage(packageName)!!
    }

    /** First launch from the launcher: waits for the ad config the splash asks for, then 同意 (or 不同意). */
    fun firstLaunch(agree: Boolean = true): ActivityController<SplashActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup()
        assertTrue(idleUntil { SPUtil.getInstance().getString("start_page") != null })
        shownDialogs().last().findViewById<View>(if (agree) R.id.agreementPositive else R.id.agreementNegative)
            .performClick()
        return splash
    }

    /** The home screen the first launch goes to (ad SDKs started, ad config stored). */
    fun startHome(): HomeActivity = Robolectric.buildActivity(
        HomeActivity::class.java, shadowOf(firstLaunch().get()).nextStartedActivity
    ).setup().get()

    /** Whether the stand-in SDKs' placeholder ad shows under view. */
    fun hasAd(view: View) = "广告" in textsOf(view)
}
