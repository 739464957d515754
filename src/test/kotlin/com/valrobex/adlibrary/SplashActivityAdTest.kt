/*
 * Checks how the launcher splash fetches and uses the ad configuration served by AdConfigServer.
 * It covers which values are stored in SPUtil, that an error answer stores nothing, and that a
 * stored config shows a splash ad for five seconds before Home. It also covers the other network
 * taking over when the first fails, and a plain two-second wait when the slot is off. Tests edit
 * AdConfigServer.config or answer before launching, and resetConfig restores both afterwards since
 * they are shared. firstLaunch gets the config stored before the splash under test starts.
 */
package com.valrobex.adlibrary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.mybase.AppApplication
import com.umeng.commonsdk.UMConfigure
import com.valrobex.adlibrary.AdFlow.firstLaunch
import com.valrobex.adlibrary.AdFlow.hasAd
import com.valrobex.adlibrary.AdFlow.launcherIntent
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.translate.advance
import com.valrobex.translate.idleFor
import com.valrobex.translate.idleUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AdConfigServer
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
class SplashActivityAdTest {
    @Before
    fun servers() {
        StandInServers.pointSettings()
    }

    @After
    fun resetConfig() {
        AdConfigServer.config = AdConfigServer.defaultConfig()
        AdConfigServer.answer = null
    }

    /**
     * Shortcut to start_page.spread_screen in the served config, the block whose times, status and
     * origin_weights the tests edit.
     */
    private fun spreadScreen() = AdConfigServer.config.getJSONObject("start_page").getJSONObject("spread_screen")

    /** Issue 2's check: the manifest's launcher intent starts the splash, whose appName shows the app's label. */
    @Test
    fun launcherStartsSplashShowingAppLabel() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppApplication)
        val intent = launcherIntent()
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val label = app.applicationInfo.loadLabel(app.packageManager).toString()
        assertTrue(label.isNotBlank())
        assertEquals(label, splash.findViewById<TextView>(R.id.appName).text.toString())
    }

    @Test
    fun adConfigFetchedAndStored() {
        spreadScreen().put("times", 7)
        AdConfigServer.config.getJSONObject("advertisement").put("kGDTMobSDKKaiPingKey", "gdt-splash-7")
        firstLaunch()
        val sp = SPUtil.getInstance()
        // The served times value 7 comes back both inside the stored start_page JSON and as the
        // separate ad_spread_period entry.
        assertEquals(7, JSONObject(sp.getString("start_page")!!).getJSONObject("spread_screen").getInt("times"))
        listOf("home_page", "travel_page", "morning_reading_page", "my_page", "exit_page", "setting_page").forEach {
            // Both sides go through JSONObject.toString(), so formatting differences in the stored
            // string do not matter.
            assertEquals(AdConfigServer.config.getJSONObject(it).toString(), JSONObject(sp.getString(it)!!).toString())
        }
        assertTrue(sp.getBoolean("ad_splash_status"))
        assertEquals(7, sp.getInt("ad_spread_period"))
        assertEquals("gdt-splash-7", sp.getString("kGDTMobSDKKaiPingKey"))
        // kTouTiaoKaiPing was not edited, so it keeps the default config's value.
        assertEquals("standin-tt-splash", sp.getString("kTouTiaoKaiPing"))
    }

    @Test
    fun errorAnswerStoresNoConfig() {
        AdConfigServer.answer = JSONObject().put("ret", 500).put("msg", "服务器错误")
        Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup()
        idleFor(2000)
        // Even after two seconds of idling, the ret 500 answer has left no start_page entry.
        assertNull(SPUtil.getInstance().getString("start_page"))
    }

    @Test
    fun splashShowsItsAdAndGoesHomeWhenItCloses() {
        // First launch: no config stored yet, so 同意 starts the analytics SDK and goes straight home.
        assertEquals(HomeActivity::class.java.name, shadowOf(firstLaunch().get()).nextStartedActivity.component!!.className)
        assertTrue(idleUntil { UMConfigure.getInitStatus() })
        // Next launch: the stored config's splash ad shows until it closes (5 s), then home.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()
        assertTrue(idleUntil { hasAd(splash.findViewById(R.id.splashAd)) })
        // 4000 ms is short of the five seconds the ad shows, and 1000 more reaches it, so Home
        // must start exactly at that point.
        advance(4000)
        assertNull(shadowOf(splash).nextStartedActivity)
        advance(1000)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashFallsBackToTheOtherNetwork() {
        // origin_weights lists only toutiao, so that network is the one tried first.
        spreadScreen().put("origin_weights", JSONObject().put("toutiao", 1))
        // Declined: config stored, no ad SDK started. Pangle fails, then Tencent fails: the ad screen closes.
        firstLaunch(agree = false)
        val failed = Robolectric.buildActivity(SplashActivityAD::class.java).setup().get()
        assertTrue(idleUntil { failed.isFinishing })
        // With only the Tencent SDK started, Pangle's failure hands over to Tencent's splash.
        GDT_AD.init(RuntimeEnvironment.getApplication())
        val ad = Robolectric.buildActivity(SplashActivityAD::class.java).setup().get()
        val container = ad.findViewById<ViewGroup>(R.id.splashAd)
        assertTrue(idleUntil { hasAd(container) })
        assertFalse(ad.isFinishing)
        clickText(container, "跳过")
        assertTrue(ad.isFinishing)
    }

    @Test
    fun splashSlotOffGoesHomeAfterTwoSeconds() {
        spreadScreen().put("status", false)
        // Discards the first launch's Home intent so the later null check sees only what the
        // second splash starts.
        shadowOf(firstLaunch().get()).nextStartedActivity
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()
        advance(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(hasAd(splash.findViewById(R.id.splashAd)))
        // 1900 + 100 = 2000 ms, the end of the two-second wait.
        advance(100)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    private fun clickText(root: View, text: String) {
        // Searches the whole tree and clicks every TextView whose text equals the given text
        // exactly.
        if (root is TextView && root.text.toString() == text) root.performClick()
        if (root is ViewGroup) (0 until root.childCount).forEach { clickText(root.getChildAt(it), text) }
    }
}
