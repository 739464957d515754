/*
 * Covers the subscription screen: the agreement toast, the rules for logged-out, trial and VIP
 * users, an unreadable order, and the tip dialog shown on exit. A purchase starts only with the
 * agreement ticked and a logged-in user who has not had the trial. It then shows a loading
 * indicator and requests an order from the pay host. The run ends in a new login that leaves the
 * user non-VIP. The close button appears after a countdown, and pressing it shows a tip dialog.
 * Back after that leaves for HomeActivity with no dialog open.
 */
package com.ixravo.fanyi.ui.activity

import android.view.View
import android.widget.TextView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.Vip
import com.ixravo.fanyi.dialog.VipTipDialog
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.LoginActivity
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    @Before
    fun setUp() {
        StandInServers.pointSettings()
        Vip.logout()
    }

    @After
    fun tearDown() = Vip.closeAll()

    private fun SubscriptionActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun newUserTrialThroughAlipayStaysUnpaid() {
        val user = Vip.login()
        val a = Vip.open(SubscriptionActivity::class.java).get()
        a.click(R.id.btn)
        assertEquals("请先同意《增值服务购买协议》", ShadowToast.getTextOfLatestToast())
        // Refused for the missing agreement, the screen starts no loading.
        assertFalse(Vip.loadingShown())
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        assertTrue(Vip.loadingShown())
        // Order from the pay stand-in, Alipay's payV2 answers unpaid, then the user is logged in again.
        assertTrue(idleUntil(60_000) { LoginBean.liveData.value!!.logincount > user.logincount })
        assertFalse(Vip.loadingShown())
        assertFalse(LoginBean.isVip())
        assertFalse(a.isFinishing)
        // The agreement toast is the only toast of the run, so the unpaid outcome adds none.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun trialOnlyForLoggedInNewUsers() {
        val out = Vip.open(SubscriptionActivity::class.java).get()
        out.click(R.id.btn)
        // A logged-out user pressing the button is sent to LoginActivity.
        assertEquals(LoginActivity::class.java.name, Vip.nextStarted(out))
        // A user in the 3-minute trial (vip 1) is no longer new.
        Vip.login()
        // Starting the trial from OpenMemberActivity puts the user in the trial, so the
        // subscription offer now refuses them.
        Vip.open(OpenMemberActivity::class.java).get().findViewById<View>(R.id.click_try_trial).performClick()
        val trial = Vip.open(SubscriptionActivity::class.java).get()
        trial.click(R.id.open_vip_xieyi)
        trial.click(R.id.btn)
        assertEquals("该优惠仅新用户可用", ShadowToast.getTextOfLatestToast())
        assertFalse(Vip.loadingShown())
        // A VIP user has nothing to buy here: the page closes at once.
        Vip.login(vip = true)
        // For a VIP user the page is already finishing right after it is created.
        assertTrue(Vip.open(SubscriptionActivity::class.java).get().isFinishing)
    }

    @Test
    fun unreadableOrderFromPayServerIsAnError() {
        val user = Vip.login()
        // Pointing pay_host at a path the server does not answer makes the order unreadable.
        SPUtil.getInstance().putString("pay_host", StandInServers.start() + "/no-such-pay")
        val a = Vip.open(SubscriptionActivity::class.java).get()
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        assertTrue(idleUntil(60_000) { ShadowToast.getTextOfLatestToast() == "请求出错" })
        assertFalse(Vip.loadingShown())
        // The error ends the attempt without a new login: logincount is unchanged.
        assertEquals(user.logincount, LoginBean.liveData.value!!.logincount)
    }

    @Test
    fun exitShowsTipOnceThenGoesHome() {
        ShadowChoreographer.setPaused(true) // the countdowns follow the looper clock
        val a = Vip.open(SubscriptionActivity::class.java).get()
        // 4100 ms of frames is enough for the close button to show.
        Vip.frames(4100)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.close).visibility)
        a.click(R.id.close)
        val tip = shownDialogs().single() as VipTipDialog
        Vip.frames(1000)
        // One second into the tip dialog's countdown it reads 02 in the hour field and 59 in the
        // minute field.
        assertEquals("02", tip.findViewById<TextView>(R.id.tv_hour).text.toString())
        assertEquals("59", tip.findViewById<TextView>(R.id.tv_minute).text.toString())
        // Its button offers the trial; logged out, that means login first.
        tip.findViewById<View>(R.id.btn).performClick()
        assertFalse(tip.isShowing)
        // The tip's button dismisses the tip, and the logged-out user is sent to LoginActivity.
        assertEquals(LoginActivity::class.java.name, Vip.nextStarted(a))
        a.onBackPressed()
        // Back after the tip goes to HomeActivity and finishes the page, with no second tip
        // dialog.
        assertEquals(HomeActivity::class.java.name, Vip.nextStarted(a))
        assertTrue(a.isFinishing)
        assertTrue(shownDialogs().isEmpty())
    }
}
