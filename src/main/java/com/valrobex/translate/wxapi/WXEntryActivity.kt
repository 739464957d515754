/*
 * Receives WeChat SDK callbacks and turns a successful authorization into an app login.
 * handleIntent in onCreate dispatches to onReq or onResp. On success three network steps run in
 * sequence: exchange the code for an openid, register with type "0", then log in. Failed steps
 * toast a message, and the handler closes through finish().
 */
package com.valrobex.translate.wxapi

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import com.renlalio.baselibrary.utils.RegisterLogin

class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    /**
     * Lazy, so RegisterLogin is created only when a response first needs it.
     */
    private val registerLogin by lazy { RegisterLogin(this) }

    init {
        iLog("微信回调成功")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        val api =
            WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // Routes the launching intent to this handler's onReq or onResp.
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        iLog("微信回调onReq()方法")
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) return
        // Denied, cancelled and any unlisted code close the activity without logging in.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                eLog("用户拒绝授权")
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                eLog("用户取消授权")
                finish()
            }
            BaseResp.ErrCode.ERR_OK -> {
                eLog("用户同意授权")
                // With ERR_OK this handler expects a SendAuth response; the cast extracts its
                // authorization code.
                val code = (resp as SendAuth.Resp).code
                registerLogin.getWechatAccessToken(code,{rawResp->
                    val wechatOpenId = rawResp.openid
                    // A null openid is treated as a failed login.
                    if (wechatOpenId != null) doWechatRegister(wechatOpenId) else toast(this, "登录失败")
                    finish()
                },{
                    toast(this, "登录失败")
                    finish()
                })
            }
            else -> finish()
        }
    }

    /**
     * Both ret 200 and ret 700 continue to login, so a returning user still ends up logged in.
     */
    private fun doWechatRegister(openId:String){
        registerLogin.thirdRegister(openId,"0",{rawResp->
            when (rawResp.ret) {
                200 -> {
                    doWechatLogin(openId)
                }
                // already registered
                700 -> {
                    doWechatLogin(openId)
                }
                else -> {
                    toast(this, "注册失败")
                }
            }
        },{
            toast(this, "注册失败")
            finish()
        })
    }

    /**
     * Success and failure both close the activity after the toast.
     */
    private fun doWechatLogin(openId: String){
        registerLogin.doThirdlyLogin(openId,"0",{
            toast(this, "登录成功")
            finish()
        },{
            toast(this, "登录失败")
            finish()
        })
    }
}
