package com.ixravo.fanyi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.valrobex.translate.advance
import com.valrobex.translate.idleUntil
import com.valrobex.translate.setVip
import com.valrobex.translate.shownDialogs
import com.valrobex.translate.textsOf
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.AccountServer

/** Helpers for the VIP and pay tests: users go through the app's RegisterLogin and the account stand-in. */
object Vip {
    private val screens = mutableListOf<ActivityController<*>>()

    /** Registers a new phone user (code read from the stand-in, as from the SMS) and logs in; [vip] is set by test code only. */
    fun login(vip: Boolean = false): LoginBean {
        val phone = "13" + (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')
        val account = RegisterLogin(RuntimeEnvironment.getApplication())
        var registered = false
        account.requestVerificationCode(phone, {
            account.registerPhone(phone, "pw123456", AccountServer.lastCode(phone)!!, { registered = true }, {})
        }, {})
        assertTrue(idleUntil(30_000) { registered })
        account.loginPhone(phone, "pw123456", {}, {})
        assertTrue(idleUntil(30_000) { LoginBean.liveData.value?.mobile == phone })
        if (vip) {
            AccountServer.setVip(LoginBean.liveData.value!!.id, true)
            LoginBean.refUserInfo()
            assertTrue(idleUntil(30_000) { LoginBean.isVip() })
        }
        return LoginBean.liveData.value!!
    }

    /** Registers a new QQ account (type "1") by openid and logs it in, as the login screen does after QQ sign-in. */
    fun loginThird(): LoginBean {
        val openid = "qq" + System.nanoTime()
        val account = RegisterLogin(RuntimeEnvironment.getApplication())
        account.thirdRegister(openid, "1", { account.doThirdlyLogin(openid, "1", {}, {}) }, {})
        assertTrue(idleUntil(30_000) { LoginBean.liveData.value?.openid == openid })
        return LoginBean.liveData.value!!
    }

    /** Logs out the way the My tab does. */
    fun logout() = LoginBean.updateUserInfo("")

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { screens += it }

    /** Ends the screens a test opened, so their LoginBean observers don't act in later tests. */
    fun closeAll() {
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
    }

    /** With ShadowChoreographer paused: moves the clock on frame by frame, so animations step through [ms]. */
    fun frames(ms: Long) = repeat((ms / 16).toInt()) { advance(16) }

    fun webView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { webView(v.getChildAt(it)) }
        else -> null
    }

    fun loadedUrl(v: View): String? = webView(v)?.let { shadowOf(it).lastLoadedUrl }

    fun loadingShown() = shownDialogs().any { "加载中..." in textsOf(it.window!!.decorView) }

    fun nextStarted(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className
}
