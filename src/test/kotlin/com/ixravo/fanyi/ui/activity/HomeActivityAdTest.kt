/*
 * Checks where and how often ads appear on the home screen and in the exit dialog. Each pager tab
 * must fill its own ad container, and returning to the first tab keeps the ad view already shown
 * instead of loading a new one. On one channel value back leaves at once; on another it shows an
 * exit dialog holding an ad. A user made VIP through the account server loses the home ad and gets
 * an exit dialog without one. Each test ends by emptying the stored user info, so login and VIP
 * state do not carry over.
 */
package com.ixravo.fanyi.ui.activity

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixravo.fanyi.R
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.valrobex.adlibrary.AdFlow.hasAd
import com.valrobex.adlibrary.AdFlow.startHome
import com.valrobex.adlibrary.ExitDialog
import com.valrobex.translate.advance
import com.valrobex.translate.idleFor
import com.valrobex.translate.idleUntil
import com.valrobex.translate.setVip
import com.valrobex.translate.shownDialogs
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.AccountServer
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
class HomeActivityAdTest {
    @Before
    fun servers() {
        StandInServers.pointSettings()
    }

    @After
    fun logout() {
        LoginBean.updateUserInfo("")
    }

    @Test
    fun pageAdsInTheirContainersOncePerFragment() {
        val home = startHome()
        val pager = home.findViewById<ViewPager>(R.id.homeViewPager)
        // Pairs each tab index with that tab's ad container: 0 home, 1 lvyou, 2 morning, 3 my.
        listOf(R.id.homeAdView, R.id.lvyouAdView, R.id.morningAdView, R.id.myAdView).forEachIndexed { tab, id ->
            // Swiped tab by tab, frames drawn between (the next page is laid out before it resumes);
            // the morning list's ad row is its first item: scrolled to the top.
            pager.currentItem = tab
            assertTrue("tab $tab", idleUntil {
                advance(20)
                home.findViewById<RecyclerView>(R.id.morningRecyclerView)?.scrollToPosition(0)
                // A container that does not exist yet on an unvisited page counts as having no ad,
                // so the wait goes on.
                home.findViewById<View>(id)?.let(::hasAd) == true
            })
        }
        val homeAd = home.findViewById<ViewGroup>(R.id.homeAdView)
        val shown = homeAd.getChildAt(0)
        pager.currentItem = 0
        idleFor(300)
        // The same child instance shows that the ad was not replaced when the first tab was shown
        // again.
        assertSame(shown, homeAd.getChildAt(0))
    }

    @Test
    fun backShowsExitDialogWithItsAdAndYesCloses() {
        val home = startHome()
        // Set after startHome, so the value that counts is the one in force when back is pressed.
        BaseConstant.channel = "_huawei"
        home.onBackPressed()
        assertTrue(home.isFinishing)
        assertTrue(shownDialogs().none { it is ExitDialog })

        BaseConstant.channel = "_360"
        // A second home activity is built because the first is already finishing after its back
        // press.
        val other = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        other.onBackPressed()
        val dialog = shownDialogs().last() as ExitDialog
        assertTrue(idleUntil { hasAd(dialog.findViewById(R.id.frameAd)) })
        // The dialog keeps the activity open until yes is pressed, which finishes it and dismisses
        // the dialog.
        assertFalse(other.isFinishing)
        dialog.findViewById<View>(R.id.yes).performClick()
        assertTrue(other.isFinishing)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun vipUserSwitchesAdsOff() {
        val home = startHome()
        val homeAd = home.findViewById<View>(R.id.homeAdView)
        assertTrue(idleUntil { hasAd(homeAd) })
        // A registered user made VIP by the account server logs in.
        val phone = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        val account = RegisterLogin(home)
        account.requestVerificationCode(phone, {}, {})
        assertTrue(idleUntil { AccountServer.lastCode(phone) != null })
        var done = false
        account.registerPhone(phone, "secret", AccountServer.lastCode(phone)!!, { done = true }, {})
        assertTrue(idleUntil { done })
        // The first login is used only to mark the returned user id as VIP on the account server.
        account.loginPhone(phone, "secret", { AccountServer.setVip(it.id, true) }, {})
        assertTrue(idleUntil { LoginBean.liveData.value != null })
        // A second login fetches user info that now carries the VIP flag.
        account.loginPhone(phone, "secret", {}, {})
        // A missing vip value counts as 0, so the wait lasts until a positive value arrives.
        assertTrue(idleUntil { (LoginBean.liveData.value?.vip ?: 0) > 0 })

        assertTrue(idleUntil { homeAd.visibility == View.GONE })
        home.onBackPressed()
        val dialog = shownDialogs().last() as ExitDialog
        // Waiting 500 ms gives an ad load time to happen, so no ad in the dialog is not just a
        // late load.
        idleFor(500)
        assertFalse(hasAd(dialog.findViewById(R.id.frameAd)))
    }
}
