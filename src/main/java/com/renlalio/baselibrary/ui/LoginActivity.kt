/*
 * Runs the login screen with three paths: phone and password, WeChat authorization and QQ login,
 * each gated by the agreement checkbox. Phone login calls RegisterLogin.loginPhone directly. A QQ
 * login result arrives at iUiListener, which stores the openid and chains checkRegister, then
 * thirdRegister if needed, then doThirdlyLogin. Success callbacks only toast. The screen closes by
 * observing LoginBean.liveData, opening the member screen first when vip is 0.
 */
package com.renlalio.baselibrary.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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

class LoginActivity : AppCompatActivity(R.layout.activity_login) {

    companion object {
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        private const val REQUEST_CODE = 111
    }

    /**
     * Created on first use with the context from BaseConstant rather than with this activity.
     */
    private val tencent by lazy { Tencent.createInstance(QQ_APP_ID, BaseConstant.context) }
    /**
     * The false argument turns off the SDK's signature check.
     */
    private val mWxapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            this, "YOUR_WECHAT_APP_ID", false
        )
    }
    private val registerLogin by lazy { RegisterLogin(this) }
    private val iUiListener = object : IUiListener {
        override fun onComplete(`object`: Any?) {
            val json = `object` as JSONObject
            try { //获得的数据是JSON格式的，获得你想获得的内容
                // A missing key throws JSONException, which the catch below swallows, so the
                // register check never runs and no message appears.
                val accessToken = json.getString("access_token")
                val expires = json.getString("expires_in")
                // The openid is kept in a field so doQqRegister and doQQLogin can reuse it after
                // the asynchronous checkRegister reply.
                this@LoginActivity.qqOpenId = json.getString("openid")
                tencent.setAccessToken(accessToken, expires)
                tencent.openId = qqOpenId
                // The same type "1" is passed to every QQ step on this screen.
                doCheckRegister(qqOpenId ?: return, "1")
            } catch (e: Exception) {
            }
        }

        override fun onError(e: UiError?) {}
        override fun onCancel() {}
    }
    private var qqOpenId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(android.R.color.transparent)
            .init()
        // Register and password reset share one request code. Their results only reach the QQ SDK
        // forwarding in onActivityResult, so nothing here reacts to how they ended.
        findViewById<TextView>(R.id.signIn).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this, RegisterActivity.FLAG_REGISTER), REQUEST_CODE)
        }
        findViewById<TextView>(R.id.retrievePassword).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this, RegisterActivity.FLAG_PASSWORD), REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.weIcon).setOnClickListener {
            // Every login button repeats this check first, so no SDK or network call runs until
            // the box is checked.
            if (!findViewById<CheckBox>(R.id.isAgree).isChecked) {
                toast("请先同意用户协议和隐私政策")
                return@setOnClickListener
            }
            if (!mWxapi.isWXAppInstalled) {
                toast(this, "您的设备未安装微信客户端")
            } else {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                mWxapi.sendReq(req)
            }
        }
        findViewById<ImageView>(R.id.qqIcon).setOnClickListener {

            if (!findViewById<CheckBox>(R.id.isAgree).isChecked) {
                toast("请先同意用户协议和隐私政策")
                return@setOnClickListener
            }
            tencent.login(this, "get_simple_userinfo", iUiListener)
        }
        findViewById<TextView>(R.id.sign).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.isAgree).isChecked) {
                toast("请先同意用户协议和隐私政策")
                return@setOnClickListener
            }
            // isSelected is set by the TextWatcher below only while both fields are non-blank, so
            // it acts as the enabled state.
            if (!it.isSelected) return@setOnClickListener
            // Length counts raw characters, so spaces count too: "138 0013 8000" has length 13 and
            // is rejected.
            if (findViewById<EditText>(R.id.userNameEdit).text.length != 11) {
                toast(this, "请输入11位的手机号")
                return@setOnClickListener
            }
            login(
                findViewById<EditText>(R.id.userNameEdit).text.toString(),
                findViewById<EditText>(R.id.userPasswordEdit).text.toString()
            )
        }
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Both EditTexts share this watcher, so editing either one recomputes the state from
            // both fields.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.sign).isSelected =
                    findViewById<EditText>(R.id.userNameEdit).text.isNotBlank() && findViewById<EditText>(
                        R.id.userPasswordEdit
                    ).text.isNotBlank()
            }

        }
        findViewById<EditText>(R.id.userNameEdit).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.userPasswordEdit).addTextChangedListener(textWatcher)

        //登陆会离开当前页面，就不接收生成新的用户了
        LoginBean.liveData.observe(this) {
            // A null value is ignored. Any non-null user, from any login path, closes this screen.
            if (it != null) {
                if (it.vip == 0) OpenMemberActivity.start(this)
                finish()
            }
        }
        val userAgreement = SpannableString("《用户服务协议》")
        val userYinsi = SpannableString("《隐私政策》")
        // Each span runs from 0 to the full length, so the brackets are clickable too. The spans
        // stay in effect after the strings are appended into the builder.
        userAgreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    AgreementContentActivity.getIntent(
                        this@LoginActivity,
                        AgreementType.fuwu
                    )
                )
            }
        }, 0, userAgreement.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        userYinsi.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.goToPrivacyPolicy(this@LoginActivity)
                }
            },
            0,
            userYinsi.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.yinsiTipText).text = SpannableStringBuilder()
            .append("同意")
            .append(userAgreement)
            .append("和")
            .append(userYinsi)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        findViewById<TextView>(R.id.yinsiTipText).movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, including the register screen's, is first offered to the QQ SDK, which
        // routes QQ login data to iUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener)
        // QQ SDK login result
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, iUiListener)
            }
        }
    }


    /**
     * The password is sent as typed. An error is passed to iLog and shown as a toast.
     */
    private fun login(phoneNum: String, password: String) {
        registerLogin.loginPhone(
            phoneNum,
            password,
            success = { toast(this, "登录成功") },
            error = {
                iLog(it, "登录")
                toast(this, it)
            })
    }

    private fun doCheckRegister(openid: String, type: String) {
        // With ret 200, data "0" registers first and "1" logs in directly, while any other data
        // value does nothing. Any other ret, or an error callback, shows a failure toast.
        registerLogin.checkRegister(openid, type, success = {
            if (it.ret == 200) {
                if (it.data == "0") doQqRegister()
                else if (it.data == "1") doQQLogin()
            } else toast(this, "QQ登陆失败")
        }, error = {
            toast(this, "QQ登陆失败")
        })
    }

    private fun doQqRegister() {
        // Reads qqOpenId again instead of taking a parameter. A non-200 ret ends the chain without
        // a message.
        registerLogin.thirdRegister(qqOpenId ?: return, "1", success = {
            if (it.ret == 200) doQQLogin()
        }, error = {
            toast(this, "注册失败")
        })
    }

    private fun doQQLogin() {
        // Success only toasts; the screen finishes only through the LoginBean.liveData observer.
        registerLogin.doThirdlyLogin(qqOpenId ?: return, "1", success = {
            toast(this, "登录成功")
        }, error = {
            toast(this, "登录失败")
        })
    }

}
