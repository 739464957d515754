/*
 * Drives AdController on the home activity that startHome brings up, with ad settings served by
 * AdConfigServer. The first test shortens the setting_page banner and insert cooldowns, then
 * checks that a second showAd inside the cooldown shows neither and that one after it shows both
 * again. The second test shows reward videos three times and records the no-ad hours granted on
 * each verified reward. It checks the no-ad window's end and that ads switch off while it runs.
 * @Before points the app's server settings at the local servers, and @After restores the default
 * config.
 */
package com.valrobex.adlibrary.manager

import android.view.View
import android.widget.FrameLayout
import com.ixravo.fanyi.R
import com.valrobex.adlibrary.AdFlow.hasAd
import com.valrobex.adlibrary.AdFlow.startHome
import com.valrobex.adlibrary.adInterface.IRewardVideoPlayCall
import com.valrobex.adlibrary.adInterface.IShowRewardVideo
import com.valrobex.translate.advance
import com.valrobex.translate.idleFor
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.AdConfigServer
import stubs.server.StandInServers

/** Banner and reward video have no caller in the program: a controller on the real home screen drives them. */
@RunWith(RobolectricTestRunner::class)
class AdControllerTest {
    @Before
    fun servers() {
        StandInServers.pointSettings()
    }

    @After
    fun resetConfig() {
        // Tests edit the shared config object in place, so without this reset the 2 s cooldowns
        // would carry into later tests.
        AdConfigServer.config = AdConfigServer.defaultConfig()
    }

    @Test
    fun bannerAndInsertRespectTheirCooldown() {
        // 2 s cooldowns (the code reads the wall clock, so the test waits for real).
        AdConfigServer.config.getJSONObject("setting_page")
            .put("banner_screen", JSONObject("{status: true, times: 2}"))
            .put("insert_screen", JSONObject("{status: true, times: 2}"))
        val home = startHome()
        // One showAd: the banner in its container and whether a new insert dialog came up.
        fun show(): Pair<Boolean, Boolean> {
            val banner = FrameLayout(home)
            val dialogs = shownDialogs().size
            AdController(home, "setting_page").setBannerContainer(banner).showAd()
            idleFor(300)
            // The insert counts only if a new dialog appeared during this call and the newest
            // dialog's decor view holds an ad; the banner is checked in its own fresh container.
            return hasAd(banner) to (shownDialogs().size > dialogs && hasAd(shownDialogs().last().window!!.decorView))
        }
        assertEquals(true to true, show())
        // Called straight after the first showAd, so it falls inside both 2 s cooldowns and
        // nothing shows.
        assertEquals(false to false, show())
        // This is real waiting: advance() moves only the looper clock, and the cooldown is
        // measured on the wall clock.
        idleFor(2000)
        assertEquals(true to true, show())
    }

    @Test
    fun rewardVideoOpensNoAdWindowGrowingWithCounts() {
        val home = startHome()
        val homeAd = home.findViewById<View>(R.id.homeAdView)
        // The test waits until the home page shows an ad, so the final check can see that same
        // view hide.
        assertTrue(idleUntil { hasAd(homeAd) })
        val controller = AdController(home, "setting_page")
        assertTrue(controller.getRewardVideoSwitch())
        val hours = mutableListOf<Int>()
        val start = System.currentTimeMillis()
        repeat(3) {
            var video: IShowRewardVideo? = null
            controller.loadRewardVideo({ video = it }, {})
            assertTrue(idleUntil { video != null })
            val dialogs = shownDialogs().size
            video!!.showRewardVideo(home, object : IRewardVideoPlayCall {
                override fun onAdClose() {}
                override fun onVideoComplete() {}
                override fun onRewardVerify(rewardVerify: Boolean) {
                    // getNoAdHour is read before addOnceSeeVideoAd is given that value, so each
                    // entry is the hour granted for that view.
                    if (rewardVerify) hours += controller.getNoAdHour().also { controller.addOnceSeeVideoAd(it) }
                }
            })
            idleFor(100)
            assertEquals(dialogs + 1, shownDialogs().size)
            advance(14_000)
            // it is the 0-based round. After 14 s of looper time this round's reward has not
            // verified yet, so the count still equals the earlier rounds.
            assertEquals(it, hours.size)
            advance(1_000)
            assertEquals(it + 1, hours.size)
        }
        assertEquals(listOf(1, 3, 24), hours)
        val hour = 3600_000L
        // The no-ad time runs 1 + 3 + 24 = 28 hours past the test's start. The extra minute covers
        // the wall time the test itself takes.
        assertTrue(AdController.getAtNoAdTime() - start in 28 * hour..28 * hour + 60_000)
        // The running no-ad window switches ads off: the page ad hides.
        assertTrue(idleUntil { homeAd.visibility == View.GONE })
        assertFalse(AdController.adSwitch.value!!)
    }
}
