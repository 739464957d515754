/*
 * Each test logs a fresh phone number in on the 我的 tab through the Accounts helpers. It then
 * answers a confirmation dialog or changes the user on the server, and checks the stored user and
 * the views shown. answer() presses a button of the latest alert and idles the main looper, so the
 * outcome is applied before the assertions.
 */
package com.ixravo.fanyi.ui.fragment

import android.app.AlertDialog
import android.view.View
import android.widget.ViewSwitcher
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.Accounts
import com.renlalio.baselibrary.utils.toMd5
import com.valrobex.translate.idleUntil
import com.valrobex.translate.setVip
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.AccountServer

/** The account actions of the 我的 tab: logout, write-off, and the refresh of the user's VIP state. */
@RunWith(RobolectricTestRunner::class)
class MyFragmentAccountTest {
    @Before
    fun setUp() = Accounts.setUp()

    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun logoutAfterConfirmClearsUser() = with(Accounts) {
        val home = loginOnMyTab(phone())
        home.click(R.id.logout)
        // The negative answer leaves the stored user in place.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertNotNull(user())
        home.click(R.id.userInfo) // the user label opens the same confirmation
        answer(AlertDialog.BUTTON_POSITIVE)
        assertNull(user())
        // After logout, the logout button is hidden and the switcher shows the login view.
        assertEquals(View.GONE, home.findViewById<View>(R.id.logout).visibility)
        assertEquals(R.id.login, home.findViewById<ViewSwitcher>(R.id.loginSwitcher).currentView.id)
    }

    @Test
    fun writeOffRemovesAccountAndLogsOut() = with(Accounts) {
        val phone = phone()
        val home = loginOnMyTab(phone)
        home.click(R.id.writeOff)
        answer(AlertDialog.BUTTON_POSITIVE)
        // The write-off reply arrives later, so the test waits for the success toast before
        // checking the user.
        assertTrue(idleUntil { toast() == "注销成功" })
        assertNull(user())
        assertEquals(View.GONE, home.findViewById<View>(R.id.writeOff).visibility)
        // Logging in again with the same phone and the md5 of "pw1" must return a reply containing
        // 701, showing that the account is gone from the server.
        assertTrue(server("login", "phone=$phone&password=${"pw1".toMd5()}").contains("701"))
    }

    @Test
    fun refUserInfoRefreshesVipState() = with(Accounts) {
        val home = loginOnMyTab(phone())
        val id = user()!!.id
        assertEquals("用户:$id", home.text(R.id.userInfo))
        // The VIP flag changes only on the server. refUserInfo then fetches it, and both the
        // stored user and the label follow.
        AccountServer.setVip(id, true)
        LoginBean.refUserInfo()
        assertTrue(idleUntil { user()?.vip == 1 })
        assertTrue(LoginBean.isVip())
        assertEquals("VIP用户:$id", home.text(R.id.userInfo))
    }
}
