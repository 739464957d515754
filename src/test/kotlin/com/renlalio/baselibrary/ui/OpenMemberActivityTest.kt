/*
 * Drives OpenMemberActivity with a user logged in through Vip. It covers choosing a plan box and a
 * payment method, and the pay page opening in PlayActivity when the client app is missing. It also
 * covers the redirect for a logged-out user and the one-time trial. Vip.logout before each test
 * and Vip.closeAll after it keep the logged-in user and opened screens from carrying over between
 * tests.
 */
package com.renlalio.baselibrary.ui

import android.app.Activity
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixravo.fanyi.Vip
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.valrobex.translate.advance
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServers

// LoginBean instrumented: its clock (the trial's 3 minutes) follows the looper clock that advance() moves.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.renlalio.baselibrary.bean.LoginBean"])
class OpenMemberActivityTest {
    @Before
    fun setUp() {
        StandInServers.pointSettings()
        Vip.logout()
    }

    @After
    fun tearDown() = Vip.closeAll()

    @Test
    fun combosPayDialogAndPayPage() {
        val user = Vip.login()
        val screen = Vip.open(OpenMemberActivity::class.java)
        val a = screen.get()
        val boxes = listOf(R.id.vipType1, R.id.vipType2, R.id.vipType3, R.id.vipType4).map { a.findViewById<View>(it) }
        // Plan 1 starts selected and a tap moves the selection, so exactly one box is selected at
        // a time.
        assertEquals(listOf(true, false, false, false), boxes.map { it.isSelected })
        boxes[2].performClick()
        assertEquals(listOf(false, false, true, false), boxes.map { it.isSelected })
        a.findViewById<View>(R.id.openPlay).performClick()
        val sheet = shownDialogs().single() as BottomSheetDialog
        val ali = sheet.findViewById<View>(R.id.alipay)!!
        val wx = sheet.findViewById<View>(R.id.wechat)!!
        // alipay is the default method, and tapping wechat must deselect it.
        assertTrue(ali.isSelected)
        wx.performClick()
        assertTrue(wx.isSelected && !ali.isSelected)
        sheet.findViewById<View>(R.id.playMon)!!.performClick()
        // No WeChat app here: the pay page opens in PlayActivity.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(PlayActivity::class.java.name, started.intent.component!!.className)
        val page = Vip.open(PlayActivity::class.java, started.intent).get()
        val url = Vip.loadedUrl(page.findViewById(android.R.id.content))!!
        // The third box gives a VIP3 trade followed by the user's id, and the URL must also carry
        // _WX_ and a 58.0 price.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/pay/wxh5/dafa.php?trade=VIP3_${user.id}_"))
        assertTrue(url, url.contains("_WX_") && url.contains("price=58.0&"))
        // Back from the pay page the user is logged in again, and stays non-VIP.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        screen.pause().resume()
        // pause().resume() brings the screen back as it would be after the pay page; a logincount
        // above the value at login shows the user was logged in again.
        assertTrue(idleUntil(30_000) { LoginBean.liveData.value!!.logincount > user.logincount })
        assertFalse(LoginBean.isVip())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun loggedOutUserGoesToLogin() {
        val a = Vip.open(OpenMemberActivity::class.java).get()
        assertEquals(LoginActivity::class.java.name, Vip.nextStarted(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun threeMinuteTrialOncePerUser() {
        Vip.login()
        val first = Vip.open(OpenMemberActivity::class.java).get()
        first.findViewById<View>(R.id.click_try_trial).performClick()
        assertEquals("恭喜您，成功试用3分钟", ShadowToast.getTextOfLatestToast())
        assertTrue(first.isFinishing)
        assertEquals(1, LoginBean.liveData.value!!.vip)
        val again = Vip.open(OpenMemberActivity::class.java).get()
        again.findViewById<View>(R.id.click_try_trial).performClick()
        assertEquals("每个用户只能申请试用一次", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
        // 179_000 ms is one second short of 180_000, so vip is still 1; two more seconds pass that
        // mark and vip drops to 0.
        advance(179_000)
        assertEquals(1, LoginBean.liveData.value!!.vip)
        advance(2_000)
        assertEquals(0, LoginBean.liveData.value!!.vip)
    }
}
