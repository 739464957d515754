/*
 * Checks that bringing Home back to the front opens SplashActivityAD only after Home has stayed in
 * the background longer than the spread_screen times value, here 2 seconds. A stop and restart
 * straight away starts nothing, while one after idleFor(2100) starts the splash ad. The ad config
 * is restored after the test because AdConfigServer.config is shared between tests.
 */
package com.renlalio.mybase

import com.ixravo.fanyi.ui.activity.HomeActivity
import com.valrobex.adlibrary.AdFlow.firstLaunch
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.translate.idleFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.AdConfigServer
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
class LifecycleCallbacksTest {
    @Before
    fun servers() {
        StandInServers.pointSettings()
    }

    @After
    fun resetConfig() {
        AdConfigServer.config = AdConfigServer.defaultConfig()
    }

    @Test
    fun backInFrontAfterSpreadPeriodOpensSplashAd() {
        // ad_spread_period 2 s (the code reads the wall clock, so the test waits for real).
        AdConfigServer.config.getJSONObject("start_page").getJSONObject("spread_screen").put("times", 2)
        val splash = firstLaunch()
        val homeIntent = shadowOf(splash.get()).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup()
        splash.pause().stop()
        // Home goes to the background and comes back at once: no splash ad.
        home.pause().stop().restart().resume()
        assertNull(shadowOf(home.get()).nextStartedActivity)
        home.pause().stop()
        // 2100 ms is just over the 2-second period set above.
        idleFor(2100)
        home.restart().resume()
        assertEquals(SplashActivityAD::class.java.name, shadowOf(home.get()).nextStartedActivity.component!!.className)
    }
}
