/*
 * Drives the VIP purchase screen through the Vip helper: the plan list and its selection, the
 * choice of pay method, the agreement check, the login and VIP checks, the pay page URL, the
 * follow-up question and the close countdown. Every test starts logged out, with settings pointed
 * at StandInServers, and closes everything afterwards. A purchase goes ahead only when the
 * agreement is ticked and the user is logged in and not yet VIP. The web view then loads a pay URL
 * that carries the plan code, the user id, the pay kind and the price. Whichever way the question
 * after paying is answered, a new login follows, and the user stays non-VIP.
 */
package com.ixravo.fanyi.ui.activity

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.Vip
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.LoginActivity
import com.valrobex.translate.advance
import com.valrobex.translate.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
class NewOpenVipActivityTest {
    @Before
    fun setUp() {
        StandInServers.pointSettings()
        Vip.logout()
    }

    @After
    fun tearDown() = Vip.closeAll()

    /**
     * Opens the activity through Vip.open and returns the created instance.
     */
    private fun open() = Vip.open(NewOpenVipActivity::class.java).get()

    private fun NewOpenVipActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Null means the web view never loaded a page, which the refusal tests rely on.
     */
    private fun NewOpenVipActivity.pageUrl() = Vip.loadedUrl(findViewById(R.id.web))

    /** The plan row at [i], scrolled into view (each row is as wide as the list). */
    private fun RecyclerView.row(i: Int): View {
        // Scrolling, then advancing the clock 100 ms, lets the list bind the row before its view
        // holder is read; the !! fails the test if the row is still not bound.
        scrollToPosition(i)
        advance(100)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The background resource of the row's ll view tells the selected state (bg_y) from the
     * unselected one (bg_n).
     */
    private fun View.bg() = shadowOf(findViewById<View>(R.id.ll).background).createdFromResId

    /**
     * Compares the resource the drawable was created from, since selection only swaps icon
     * drawables.
     */
    private fun ImageView.res() = shadowOf(drawable).createdFromResId

    @Test
    fun listsPlansFirstSelected() {
        val a = open()
        val list = a.findViewById<RecyclerView>(R.id.price_recycler)
        // Each row becomes [name, price, background], so one comparison checks the plan order, the
        // prices and the default selection.
        val items = (0 until list.adapter!!.itemCount).map { i ->
            list.row(i).let { listOf(it.findViewById<TextView>(R.id.name).text.toString(), it.findViewById<TextView>(R.id.price).text.toString(), it.bg()) }
        }
        val y = R.drawable.shape_open_vip_price_item_bg_y
        val n = R.drawable.shape_open_vip_price_item_bg_n
        // Only the first plan, the permanent one at 98.00, starts selected.
        assertEquals(listOf(listOf("永久会员", "￥98.00", y), listOf("年度会员", "￥68.00", n), listOf("季度会员", "￥58.00", n), listOf("月度会员", "￥48.00", n)), items)
        // canByTryVip() is false, so no trial plan, trial tip or policies text.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tip).visibility)
        // The ali pay icon starts as the selected pay method.
        assertEquals(R.drawable.ic_vip_select_y, a.findViewById<ImageView>(R.id.iv_ali_pay).res())
    }

    @Test
    fun chosenPlanAndWeChatGoToThePayPage() {
        val id = Vip.login().id
        val a = open()
        val list = a.findViewById<RecyclerView>(R.id.price_recycler)
        // Clicking the second row moves the highlight from row 0 to row 1.
        list.row(1).performClick()
        assertEquals(R.drawable.shape_open_vip_price_item_bg_y, list.row(1).bg())
        assertEquals(R.drawable.shape_open_vip_price_item_bg_n, list.row(0).bg())
        a.click(R.id.weChatPay)
        assertEquals(R.drawable.ic_vip_select_y, a.findViewById<ImageView>(R.id.iv_wechat_pay).res())
        assertEquals(R.drawable.ic_vip_select_n, a.findViewById<ImageView>(R.id.iv_ali_pay).res())
        // Ticks the agreement; without it the purchase button is refused.
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        val url = a.pageUrl()!!
        // Row 1 maps to trade code VIP12 at 68.00, and the weChatPay choice puts the wxh5 path and
        // _WX_ in the URL.
        assertTrue(url, url.contains("/pay/wxh5/dafa.php?trade=VIP12_${id}_") && url.contains("_WX_"))
        // The URL's host is the local server from the settings.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("price=68.00"))
    }

    @Test
    fun agreementMustBeAccepted() {
        Vip.login()
        val a = open()
        a.click(R.id.btn)
        assertEquals("请先同意《会员服务协议》", ShadowToast.getTextOfLatestToast())
        assertNull(a.pageUrl())
        // Two clicks tick and then untick the agreement, so the second purchase attempt is refused
        // too and no page loads.
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        assertNull(a.pageUrl())
    }

    @Test
    fun loggedOutUserSentToLogin() {
        val a = open()
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        // With the agreement ticked, a logged-out user is sent to LoginActivity instead of a pay
        // page.
        assertEquals(LoginActivity::class.java.name, Vip.nextStarted(a))
        assertNull(a.pageUrl())
    }

    @Test
    fun vipUserNeedsNoPurchase() {
        Vip.login(vip = true)
        val a = open()
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        // A VIP user gets a toast and no pay page.
        assertEquals("你已成为VIP,无需重复购买", ShadowToast.getTextOfLatestToast())
        assertNull(a.pageUrl())
    }

    @Test
    fun payingLoadsPageThenAsksAndReloginStaysNonVip() {
        val user = Vip.login()
        val a = open()
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        assertTrue(Vip.loadingShown())
        val url = a.pageUrl()!!
        // The defaults, the first plan and ali pay, give trade code VIP13, the aliv2 path, _ALI_
        // and price 98.00.
        assertTrue(url, url.contains("/pay/aliv2/wappay/pay.php?trade=VIP13_${user.id}_") && url.contains("_ALI_") && url.contains("price=98.00"))
        // After the clock moves 9000 ms the loading indicator is gone and the question dialog is
        // up.
        advance(9000)
        assertFalse(Vip.loadingShown())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否完成支付？若完成支付后VIP未到账,可稍后尝试重新登录账号。", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive answer leads to a new login. The wait ends once logincount rises above the
        // stored user's value with loading hidden, and it is bounded at 30000 ms.
        assertTrue(idleUntil(30_000) { LoginBean.liveData.value!!.logincount > user.logincount && !Vip.loadingShown() })
        // The server never marked this user VIP, so after the new login the user is still not VIP,
        // and the screen stays open for the same user id.
        assertFalse(LoginBean.isVip())
        assertFalse(a.isFinishing)
        assertEquals(user.id, LoginBean.liveData.value!!.id)
    }

    @Test
    fun thirdPartyUserAnsweringNoIsLoggedInAgainByOpenid() {
        val user = Vip.loginThird()
        val a = open()
        a.click(R.id.open_vip_xieyi)
        a.click(R.id.btn)
        assertTrue(a.pageUrl()!!.contains("trade=VIP13_${user.id}_"))
        advance(9000)
        // The negative answer also logs in again; for a third-party user the new login keeps the
        // same openid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(idleUntil(30_000) { LoginBean.liveData.value!!.logincount > user.logincount && !Vip.loadingShown() })
        assertEquals(user.openid, LoginBean.liveData.value!!.openid)
        assertFalse(LoginBean.isVip())
        assertFalse(a.isFinishing)
    }

    @Test
    fun countdownThenCloseLeaves() {
        ShadowChoreographer.setPaused(true) // animation frames follow the looper clock
        val a = open()
        val count = a.findViewById<TextView>(R.id.count_down)
        // After 2100 ms of frames the countdown reads 1 and close is still hidden; after another
        // 2100 ms the countdown hides and close shows.
        Vip.frames(2100)
        assertEquals(View.VISIBLE, count.visibility)
        assertEquals("1", count.text.toString())
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.close).visibility)
        Vip.frames(2100)
        assertEquals(View.INVISIBLE, count.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.close).visibility)
        // Without the trial plan there is no exit tip dialog: close leaves at once.
        a.click(R.id.close)
        assertTrue(a.isFinishing)
    }
}
