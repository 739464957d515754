/*
 * Runs the account screens against the account endpoints whose base address SPUtil holds under
 * app_server. Accounts are made by calling sendCode and register directly. Each test then types
 * into LoginActivity, RegisterActivity or SignActivity, clicks, and checks the toast, the user in
 * LoginBean.liveData and the activity started. Accounts.setUp runs before every test because that
 * LiveData is static and outlasts a test. Each test takes a new number from phone(), so no two
 * tests in a run share an account.
 */
package com.renlalio.baselibrary.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toMd5
import com.valrobex.translate.idleFor
import com.valrobex.translate.idleUntil
import com.valrobex.translate.setVip
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.AccountServer
import stubs.server.StandInServers
import java.net.URL

/** Account screens: phone login, register, password retrieval, agreement box, QQ, the older sign-in. */
internal object Accounts {
    /**
     * Seed for phone(): taking the remainder by 100_000_000 keeps it within eight digits. padStart
     * then turns 42 into 13900000042, an 11-digit number, and each call increments the seed.
     */
    private var n = System.nanoTime() % 100_000_000
    fun phone() = "139" + (n++).toString().padStart(8, '0')
    fun user() = LoginBean.liveData.value
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun setUp() {
        StandInServers.pointSettings()
        LoginBean.updateUserInfo("") // the user lives in a static LiveData: log out what an earlier test left
    }

    /**
     * Calls an account endpoint under the app_server base read from SPUtil and returns the body as
     * text; the query is passed unencoded.
     */
    fun server(path: String, query: String) =
        URL(SPUtil.getInstance().getString("app_server") + "/ytkapplicaton/account/$path?$query").readText()

    /** Registers [phone] at the stand-in server, as the app's register screen does. */
    fun account(phone: String, pw: String) {
        // sendCode has to come first, because register is given the code that
        // AccountServer.lastCode reports for this number.
        server("sendCode", "phone=$phone")
        server("register", "phone=$phone&password=${pw.toMd5()}&code=${AccountServer.lastCode(phone)}")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> started(from: Activity): T {
        // Pops the intent that from last started and builds its class with that same intent, so
        // flags put in the intent reach the new screen; the cast to T is unchecked.
        val i = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()
    }

    fun <T : Activity> open(cls: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(cls, i).setup().get()

    fun Activity.type(vararg texts: Pair<Int, String>) = texts.forEach { findViewById<EditText>(it.first).setText(it.second) }
    fun Activity.click(id: Int) {
        findViewById<android.view.View>(id).performClick()
        // Idling the main looper runs what the click posted, so checks done on the main thread
        // have toasted by the time this returns; answers from the server are awaited with
        // idleUntil instead.
        shadowOf(Looper.getMainLooper()).idle()
    }
    fun Activity.agree() { findViewById<CheckBox>(R.id.isAgree).isChecked = true }
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Home with its 我的 tab selected, as the user taps it. */
    fun myTab(): HomeActivity = open(HomeActivity::class.java).apply {
        findViewById<TabLayout>(R.id.homeTabLayout).getTabAt(3)!!.view.performClick()
        idleFor(300)
    }

    fun openLogin(home: HomeActivity): LoginActivity = home.run { click(R.id.login); started<LoginActivity>(this) }

    /** Logs [phone] in through 我的 → 点击登录; returns Home showing the tab. */
    fun loginOnMyTab(phone: String, pw: String = "pw1"): HomeActivity {
        account(phone, pw)
        val home = myTab()
        openLogin(home).apply { agree(); type(R.id.userNameEdit to phone, R.id.userPasswordEdit to pw); click(R.id.sign) }
        assertTrue(idleUntil { user() != null })
        return home
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Accounts.setUp()

    @Test
    fun phoneLoginRefusesBadInputAndShowsUserOnMyTab() = with(Accounts) {
        val phone = phone()
        account(phone, "pw1")
        val home = myTab()
        val login = openLogin(home)
        login.agree()
        // phone.drop(1) leaves ten digits, which the length check refuses at once with a toast.
        login.type(R.id.userNameEdit to phone.drop(1), R.id.userPasswordEdit to "pw1")
        login.click(R.id.sign)
        assertEquals("请输入11位的手机号", toast())
        login.type(R.id.userNameEdit to phone, R.id.userPasswordEdit to "bad")
        login.click(R.id.sign)
        assertTrue(idleUntil { toast() == "密码错误" })
        assertNull(user())
        login.type(R.id.userPasswordEdit to "pw1")
        login.click(R.id.sign)
        assertTrue(idleUntil { user() != null })
        assertEquals(phone, user()!!.mobile)
        // Home was built before the login and not rebuilt, yet its userInfo shows the new user's
        // id.
        assertEquals("用户:${user()!!.id}", home.text(R.id.userInfo))
        assertTrue(login.isFinishing)
    }

    @Test
    fun registerWithCodeCountsDownRefusesTakenNumberAndLogsIn() = with(Accounts) {
        val phone = phone()
        val login = open(LoginActivity::class.java)
        login.click(R.id.signIn)
        val reg = started<RegisterActivity>(login)
        assertEquals("注册账号", reg.text(R.id.titleText))
        reg.type(R.id.userNameEdit to phone)
        reg.click(R.id.verification)
        assertTrue(idleUntil { toast() == "发送成功" })
        // The regex accepts any whole-second label such as 60s or 59s, so the check does not
        // depend on which tick it sees.
        assertTrue(idleUntil(3000) { reg.text(R.id.verification).matches(Regex("[0-9]+s")) })
        reg.click(R.id.verification)
        assertEquals("请等满60s后再试", toast())
        reg.agree()
        reg.type(R.id.verificationEdit to AccountServer.lastCode(phone)!!, R.id.passwordEdit to "pw2")
        reg.click(R.id.sign)
        assertTrue(idleUntil { user() != null })
        assertEquals(phone, user()!!.mobile)
        assertEquals(RegisterActivity.LOGIN_SUCCESS, shadowOf(reg).resultCode)
        assertTrue(reg.isFinishing)
        // The number is taken now: asking for a code again says so and starts no countdown.
        val again = open(RegisterActivity::class.java, RegisterActivity.getIntent(app, RegisterActivity.FLAG_REGISTER))
        again.type(R.id.userNameEdit to phone)
        again.click(R.id.verification)
        assertTrue(idleUntil { toast() == "号码已被注册" })
        assertTrue(again.findViewById<TextView>(R.id.verification).isEnabled)
    }

    @Test
    fun retrievePasswordSetsNewPasswordAndLogsIn() = with(Accounts) {
        val phone = phone()
        account(phone, "old")
        val login = open(LoginActivity::class.java)
        login.click(R.id.retrievePassword)
        val reg = started<RegisterActivity>(login)
        assertEquals("找回密码", reg.text(R.id.titleText))
        reg.type(R.id.userNameEdit to phone)
        reg.click(R.id.verification)
        assertTrue(idleUntil { AccountServer.lastCode(phone) != null })
        reg.agree()
        reg.type(R.id.verificationEdit to AccountServer.lastCode(phone)!!, R.id.passwordEdit to "new")
        reg.click(R.id.sign)
        assertTrue(idleUntil { user() != null })
        assertEquals("new".toMd5(), user()!!.password)
        assertTrue(server("login", "phone=$phone&password=${"old".toMd5()}").contains("702"))
    }

    @Test
    fun retrievePasswordAsksCodeAfterPasswordTypedAndSaysWhenCodeIsWrong() = with(Accounts) {
        val phone = phone()
        account(phone, "old")
        // Opened straight from getIntent with FLAG_PASSWORD. The password is typed before the code
        // is asked for, and a code other than the one issued gives the wrong-code toast and no
        // user.
        val reg = open(RegisterActivity::class.java, RegisterActivity.getIntent(app, RegisterActivity.FLAG_PASSWORD))
        reg.type(R.id.userNameEdit to phone, R.id.passwordEdit to "new")
        reg.click(R.id.verification)
        assertTrue(idleUntil { AccountServer.lastCode(phone) != null })
        reg.agree()
        reg.type(R.id.verificationEdit to "0000000")
        reg.click(R.id.sign)
        assertTrue(idleUntil { toast() == "验证码错误" })
        assertNull(user())
    }

    @Test
    fun untickedAgreementRefusesEveryLogin() = with(Accounts) {
        val phone = phone()
        account(phone, "pw1")
        val login = open(LoginActivity::class.java)
        login.type(R.id.userNameEdit to phone, R.id.userPasswordEdit to "pw1")
        for (id in listOf(R.id.sign, R.id.qqIcon, R.id.weIcon)) {
            // Resetting before each click makes the assert see that click's toast, not the one
            // left by the previous button.
            ShadowToast.reset()
            login.click(id)
            assertEquals("请先同意用户协议和隐私政策", toast())
        }
        val reg = open(RegisterActivity::class.java, RegisterActivity.getIntent(app, RegisterActivity.FLAG_REGISTER))
        reg.type(R.id.userNameEdit to phone(), R.id.verificationEdit to "1234", R.id.passwordEdit to "pw")
        reg.click(R.id.sign)
        assertEquals("请先同意用户协议和隐私政策", toast())
        // Waiting a second shows that no user appears later from the refused register.
        idleFor(1000)
        assertNull(user())
        login.agree()
        login.click(R.id.weIcon)
        // With the box ticked, weIcon gets past the agreement check and stops at the toast for a
        // missing WeChat client.
        assertEquals("您的设备未安装微信客户端", toast())
    }

    @Test
    fun qqLoginChecksRegistersAndLogsIn() = with(Accounts) {
        val login = open(LoginActivity::class.java)
        login.agree()
        login.click(R.id.qqIcon)
        assertTrue(idleUntil { user() != null })
        assertEquals(1, user()!!.type)
        assertNull(user()!!.mobile)
        assertNotNull(user()!!.openid)
        assertTrue(idleUntil { toast() == "登录成功" })
    }

    @Test
    fun signActivitySendsOnlyNonVipUserToOpenMember() = with(Accounts) {
        val plain = phone()
        account(plain, "pw1")
        val sign = open(SignActivity::class.java)
        sign.type(R.id.userNameEdit to plain, R.id.userPasswordEdit to "pw1")
        sign.click(R.id.sign)
        assertTrue(idleUntil { user() != null })
        assertEquals(OpenMemberActivity::class.java.name, shadowOf(sign).nextStartedActivity.component!!.className)
        assertTrue(sign.isFinishing)

        LoginBean.updateUserInfo("")
        val vip = phone()
        account(vip, "pw1")
        AccountServer.setVip(JSONObject(server("login", "phone=$vip&password=${"pw1".toMd5()}")).getJSONObject("data").getLong("id"), true)
        val sign2 = open(SignActivity::class.java)
        sign2.type(R.id.userNameEdit to vip, R.id.userPasswordEdit to "pw1")
        sign2.click(R.id.sign)
        assertTrue(idleUntil { user() != null })
        assertTrue(sign2.isFinishing)
        assertNull(shadowOf(sign2).nextStartedActivity)
    }
}
