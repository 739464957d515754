/*
 * Delivers WeChat auth responses to WXEntryActivity through the SDK's own MMessageActV2 sender and
 * checks what follows. A cancel finishes the activity with no user logged in. An OK code logs in a
 * type 0 user with an openid, finishes, and shows the success toast. Repeating the same code after
 * clearing the user logs in the same id. An empty code, or an app server that can't be reached,
 * finishes with the failure toast and leaves no user.
 */
package com.valrobex.translate.wxapi

import android.os.Bundle
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.Accounts
import com.renlalio.baselibrary.utils.SPUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.valrobex.translate.idleUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** WeChat's answer to the login request, delivered to WXEntryActivity the way WeChat sends it. */
@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    @Before
    fun setUp() = Accounts.setUp()

    /** The SDK's own sender builds the intent (checksum included) that WeChat starts the entry activity with. */
    private fun answer(errCode: Int, code: String?): WXEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle()
        // The response's error code, auth code and state are written into the bundle the sender
        // carries to the activity.
        SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "wechat_sdk_demo_test" }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            this.bundle = bundle
        })
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity from that intent itself.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun okLogsInAndCancelCloses() {
        val cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null)
        assertTrue(cancelled.isFinishing)
        assertNull(LoginBean.liveData.value)

        // nanoTime makes the code differ on every run, so the first login meets an account the
        // server has not seen.
        val code = "code" + System.nanoTime()
        val ok = answer(BaseResp.ErrCode.ERR_OK, code)
        assertTrue(idleUntil { LoginBean.liveData.value != null })
        val user = LoginBean.liveData.value!!
        assertEquals(0, user.type)
        assertNotNull(user.openid)
        assertTrue(ok.isFinishing)
        assertTrue(idleUntil { Accounts.toast() == "登录成功" })
        // Signing in again with the same WeChat account: registration answers 700, login goes on.
        LoginBean.updateUserInfo("")
        answer(BaseResp.ErrCode.ERR_OK, code)
        assertTrue(idleUntil { LoginBean.liveData.value != null })
        assertEquals(user.id, LoginBean.liveData.value!!.id)
    }

    @Test
    fun failedTokenRequestSaysSoAndCloses() {
        val invalid = answer(BaseResp.ErrCode.ERR_OK, "")
        assertTrue(idleUntil { invalid.isFinishing })
        assertEquals("登录失败", Accounts.toast())
        // Clearing the recorded toasts makes the next check read only the toast from the offline
        // attempt.
        ShadowToast.reset()
        SPUtil.getInstance().putString("app_server", "http://127.0.0.1:1")
        val offline = answer(BaseResp.ErrCode.ERR_OK, "code" + System.nanoTime())
        assertTrue(idleUntil { offline.isFinishing })
        assertEquals("登录失败", Accounts.toast())
        assertNull(LoginBean.liveData.value)
    }
}
