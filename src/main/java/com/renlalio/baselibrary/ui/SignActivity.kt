/*
 * This sign-in screen lets a user log in with an 11-digit phone number and password, or through QQ
 * or WeChat authorization, and sends every server call through RegisterLogin. Phone login calls
 * loginPhone directly. For QQ, tencent.login reports to iUiListener, whose onComplete stores the
 * open id and calls doCheckRegister, which picks doQqRegister or doQQLogin; registering then
 * chains into doQQLogin. For WeChat, this screen only sends the auth request and handles no
 * response itself. Any non-null value on LoginBean.liveData closes the screen, first opening
 * OpenMemberActivity when vip is 0.
 */
package com.renlalio.baselibrary.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import org.json.JSONObject

/**
 * The layout is passed to the constructor, so onCreate never calls setContentView.
 */
class SignActivity : AppCompatActivity(R.layout.activity_sign) {
    companion object {
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"

        //请求码
        private const val REQUEST_CODE = 111
    }
    //qq的登录凭证
    private var qqOpenId: String? = null
    /**
     * Created on first use, either from the QQ icon click or from onActivityResult, with the
     * application context taken from BaseConstant.
     */
    private val tencent: Tencent by lazy {
        Tencent.createInstance(QQ_APP_ID, BaseConstant.context)
    }
    private val mWxapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            this,
            "YOUR_WECHAT_APP_ID", false
        )
    }

    //数据中心
    private val registerLogin: RegisterLogin by lazy {
        RegisterLogin(this)
    }
    /**
     * The same listener goes to tencent.login and to both Tencent result calls in
     * onActivityResult. A missing key makes getString throw, and the catch then ends the flow
     * without any check, registration or login.
     */
    private val iUiListener = object : IUiListener {
        override fun onComplete(any: Any?) {
            val obj = any as JSONObject
            try {
                val accessToken = obj.getString("access_token")
                val expiresIn = obj.getString("expires_in")
                qqOpenId = obj.getString("openid")
                // The token and open id are stored on tencent before the server check runs; the
                // type "1" passed on marks the QQ path in every RegisterLogin call here.
                tencent.setAccessToken(accessToken, expiresIn)
                tencent.openId = qqOpenId
                //需要先判断是否已经注册成功，如果注册成功，则登录
                qqOpenId?.apply {
                    doCheckRegister(this, "1")
                }
            } catch (e: Exception) {
            }
        }

        override fun onCancel() {
        }

        override fun onError(p0: UiError?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(android.R.color.transparent).init()
        //点击注册
        findViewById<TextView>(R.id.signIn).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this, RegisterActivity.FLAG_REGISTER), REQUEST_CODE)
        }
        //找回密码
        findViewById<TextView>(R.id.retrievePassword).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this, RegisterActivity.FLAG_PASSWORD), REQUEST_CODE)
        }
        //微信登录
        findViewById<ImageView>(R.id.weIcon).setOnClickListener {
            if (!mWxapi.isWXAppInstalled) {
                toast(this, "您的设备未安装微信客户端")
            } else {
                // 发送授权请求
                val req = SendAuth.Req().apply {
                    scope = "snsapi_userinfo"
                    state = "wechat_sdk_demo_test"
                }
                mWxapi.sendReq(req)
            }
        }
        //qq登录
        findViewById<ImageView>(R.id.qqIcon).setOnClickListener {
            tencent.login(this, "get_simple_userinfo", iUiListener)
        }
        // One watcher serves both fields, so an edit to either recomputes sign.isSelected. For
        // example, a name of "abc" with a blank password leaves it unselected.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val userName = findViewById<EditText>(R.id.userNameEdit)
                findViewById<TextView>(R.id.sign).isSelected =
                    userName.text.isNotBlank() && findViewById<EditText>(R.id.userPasswordEdit).text.isNotBlank()
            }
        }
        //密码和用户名的改变
        findViewById<EditText>(R.id.userNameEdit).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.userPasswordEdit).addTextChangedListener(watcher)
        //点击登录
        findViewById<TextView>(R.id.sign).setOnClickListener {
            // Selection acts as the enabled flag, so taps are ignored until both fields hold
            // non-blank text.
            if (!it.isSelected) return@setOnClickListener
            // Only the length is checked: 10 characters shows the toast and stops, while any 11
            // characters pass, digits or not.
            if (findViewById<EditText>(R.id.userNameEdit).text.length != 11) {
                toast(this, "请输入11位的手机号")
                return@setOnClickListener
            }
            login(
                findViewById<EditText>(R.id.userNameEdit).text.toString(),
                findViewById<EditText>(R.id.userPasswordEdit).text.toString()
            )
        }
        //登录成功了
        LoginBean.liveData.observe(this, object : Observer<LoginBean?> {
            override fun onChanged(bean: LoginBean?) {
                //登录成功了
                bean?.also {
                    // With vip 0 the membership screen opens before this one finishes; any other
                    // vip value just finishes.
                    if (it.vip == 0) {
                        startActivity(
                            Intent(
                                this@SignActivity,
                                OpenMemberActivity::class.java
                            )
                        )
                    }
                    finish()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //必须执行，否则无法回调
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener)
        // Only this request and result code pair is also passed to handleResultData.
        if (requestCode == 10100 && resultCode == 11101) {
            //调用可以回调到Activity
            Tencent.handleResultData(data, iUiListener)
        }
    }

    /**
     * The success callback only shows a toast; the screen closes through the LoginBean.liveData
     * observer in onCreate, not here.
     */
    private fun login(phoneNum: String, password: String) {
        registerLogin.loginPhone(phoneNum, password, {
            toast(this, "登录成功")
        }, {
            iLog(it, "登录")
            toast(this, it)
        })
    }

    /**
     * 检验是否已经注册到数据库
     */
    private fun doCheckRegister(openId: String, type: String) {
        registerLogin.checkRegister(openId, type, {
            // With ret 200, data "0" registers and then logs in, and data "1" logs in; any other
            // data does nothing. Any other ret shows the failure toast.
            if (it.ret == 200) {
                if (it.data == "0") {
                    //注册
                    doQqRegister()
                } else if (it.data == "1") {
                    //登录
                    doQQLogin()
                }
            } else {
                toast(this, "QQ登陆失败")
            }
        }, {
            toast(this, "QQ登陆失败")
        })
    }

    /**
     * qq注册
     */
    private fun doQqRegister() {
        // If qqOpenId is null the method returns before any request. A non-200 ret shows no
        // message and does not log in.
        registerLogin.thirdRegister(qqOpenId ?: return, "1", {
            if (it.ret == 200) {
                //注册成功之后马上执行登录
                doQQLogin()
            }
        }, {
            toast(this, "注册失败")
        })
    }

    /**
     * 第三方登录 qq
     */
    private fun doQQLogin() {
        // Both outcomes only show a toast; a null qqOpenId returns without a request.
        registerLogin.doThirdlyLogin(qqOpenId ?: return, "1", {
            toast(this, "登录成功")
        }, {
            toast(this, "登录失败")
        })
    }
}
