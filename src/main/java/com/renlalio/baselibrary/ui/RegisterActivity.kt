/*
 * Runs one screen that either registers a phone account or resets its password, chosen by a flag
 * extra that getIntent validates. Text watchers on the three inputs toggle the selected state of
 * the code button and the submit view. The click handlers read those states to decide between
 * showing a toast and sending a request. A successful code request starts a 60-second countdown on
 * the shared Timer. A successful register or reset stores the phone and password in SPUtil, then
 * logs in, sets LOGIN_SUCCESS as the result and finishes. All network work goes through the
 * RegisterLogin created in onCreate.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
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
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * 注册、找回密码
 * 需要的参数：flag，有FLAG_REGISTER和FLAG_PASSWORD两个常量可以使用，分表表示注册和找回密码。
 */
class RegisterActivity : AppCompatActivity(R.layout.activity_register) {

    /**
     * Created in onCreate; every request method calls it through ?. and does nothing while it is
     * null.
     */
    private var registerLogin: RegisterLogin? = null


    /**
     * Read once on first use; a missing Intent or extra falls back to FLAG_REGISTER, so the screen
     * defaults to registration.
     */
    private val flag: String by lazy {
            if (intent != null) {
                intent.getStringExtra(FLAG_KEY) ?: FLAG_REGISTER
            } else {
                FLAG_REGISTER
            }
        }

    /**
     * One Timer per activity runs the countdown tasks; onDestroy cancels it, and a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private var timer = Timer()

    /**
     * Reassigned on each successful code request; the task cancels itself when the countdown
     * reaches zero.
     */
    lateinit var timerTask: TimerTask

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).init()
        // Any flag other than the two constants leaves the layout's own title unchanged.
        if (flag == FLAG_REGISTER) {
            findViewById<TextView>(R.id.titleText).text = "注册账号"
        } else if (flag == FLAG_PASSWORD) {
            findViewById<TextView>(R.id.titleText).text = "找回密码"
        }
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }

        //输入检测
        val textWatcher = object : TextWatcher {
            // Runs after an edit in any of the three fields and recomputes both states from all
            // fields, not only the edited one. The code button is selected only for exactly 11
            // characters, so 10 or 12 characters leave it unselected.
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                findViewById<Button>(R.id.verification).isSelected = findViewById<EditText>(R.id.userNameEdit).text.length == 11
                // The submit view is selected only when none of the three fields is blank; the
                // selected state acts as a ready flag.
                findViewById<TextView>(R.id.sign).isSelected = !(
                        findViewById<EditText>(R.id.userNameEdit).text.isBlank() ||
                                findViewById<EditText>(R.id.verificationEdit).text.isBlank() ||
                                findViewById<EditText>(R.id.passwordEdit).text.isBlank()
                        )

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        findViewById<EditText>(R.id.userNameEdit).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.verificationEdit).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.passwordEdit).addTextChangedListener(textWatcher)


        //获取验证码
        findViewById<Button>(R.id.verification).setOnClickListener { view ->
            //先检测手机号是否给错，再检测之前的验证码是否已经失效。
            val inputNum = findViewById<EditText>(R.id.userNameEdit).text.toString()
            // An unselected button means the phone field is not exactly 11 characters long; an
            // empty field gets its own prompt.
            if (!view.isSelected) {
                if (inputNum.isEmpty()) {
                    toast("请先输入手机号，再获取验证码")
                } else {
                    toast("请输入正确的手机号")
                }
            } else if (!view.isEnabled) {
                toast("请等满60s后再试")
            } else {
                requestVerification(inputNum, findViewById<Button>(R.id.verification))
            }
        }


        //登录、注册、找回密码
        findViewById<TextView>(R.id.sign).setOnClickListener {
            //先检测用户协议
            if (findViewById<CheckBox>(R.id.isAgree).isChecked) {
                val phoneNum = findViewById<EditText>(R.id.userNameEdit).text.toString()
                val code = findViewById<EditText>(R.id.verificationEdit).text.toString()
                val password = findViewById<EditText>(R.id.passwordEdit).text.toString()
                // These checks repeat the watcher's conditions, because the submit view is
                // clickable whether or not it is selected.
                if (phoneNum.length != 11) {
                    toast(this, "手机号格式错误")
                } else if (code.isBlank()) {
                    toast(this, "验证码不能为空")
                } else if (password.isBlank()) {
                    toast(this, "密码不能为空")
                } else {
                    // A flag matching neither constant makes the click do nothing after validation
                    // passes.
                    when (flag) {
                        FLAG_PASSWORD -> {
                            retrievePassword(phoneNum, password, code)
                        }
                        FLAG_REGISTER -> {
                            register(phoneNum, password, code)
                        }
                    }
                }
            } else {
                toast("请先同意用户协议和隐私政策")
            }

        }
        registerLogin = RegisterLogin(this)

        //用户协议跳转
        val userAgreementSpan = SpannableString("《用户服务协议》")
        val privacyPolicySpan = SpannableString("《隐私政策》")
        // Each span covers its whole string, so the full bracketed title is the tap target.
        userAgreementSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(AgreementContentActivity.getIntent(this@RegisterActivity, AgreementType.fuwu))
            }
        }, 0, userAgreementSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyPolicySpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.goToPrivacyPolicy(this@RegisterActivity)
            }
        }, 0, privacyPolicySpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.yinsiTipText).text = SpannableStringBuilder()
            .append("同意")
            .append(userAgreementSpan)
            .append("和")
            .append(privacyPolicySpan)
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        findViewById<TextView>(R.id.yinsiTipText).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending countdown so its task no longer updates the views after the activity
        // is gone.
        timer.cancel()
    }


    /**
     * textView is the code button; its enabled flag and its text hold the countdown's state.
     */
    private fun requestVerification(phoneNum: String, textView: TextView) {
        registerLogin?.requestVerificationCode(phoneNum, { bean ->
            when (bean.ret) {
                200 -> {
                    toast(this, "发送成功")
                    //倒计时
                    textView.isEnabled = false
                    // Worked count: the first tick, 1000 ms after scheduling, shows 59s. The 60th
                    // tick, about 60 s after sending, reaches 0, restores the label, re-enables
                    // the button and cancels the task.
                    var secondsLeft = 60
                    timerTask = object : TimerTask() {
                        override fun run() {
                            // A TimerTask runs on the Timer's background thread, so the counter
                            // change and the view updates are posted to the UI thread.
                            this@RegisterActivity.runOnUiThread {
                                secondsLeft--
                                textView.text = "${secondsLeft}s"
                                if (secondsLeft == 0) {
                                    textView.text = "获取验证码"
                                    textView.isEnabled = true
                                    timerTask?.cancel()
                                }
                            }
                        }
                    }
                    timer.schedule(timerTask, 1000, 1000)
                }
                700 -> {
                    toast(this, "号码已被注册")
                }
                else -> {
                    toast(this, bean.msg ?: "发送失败")
                }
            }
        }, {
            // The second lambda receives an error message, which is shown unchanged.
            toast(this, it)
        })
    }


    /**
     * 注册
     */
    private fun register(phoneNum: String, password: String, code: String) {
        // resultStr is parsed as JSON; ret 200 means success, and any other value shows the msg
        // field.
        registerLogin?.registerPhone(phoneNum, password, code, { resultStr ->
            val jsonObject = JSONObject(resultStr)
            if (jsonObject.getInt("ret") == 200) {
                toast(this, "注册成功")
                // Stores the credentials before logging in, so they are kept even if the login
                // that follows fails.
                SPUtil.getInstance().putString("phone_number_k", phoneNum).putString("password_k", password)
                login(phoneNum, password)
            } else {
                toast(this, jsonObject.getString("msg"))
            }
        }, {
            toast(this, it)
        })
    }

    /**
     * 找回密码
     */
    private fun retrievePassword(phoneNum: String, password: String, code: String) {
        // Same flow as register, but sent through modifyPassword; on success it also stores the
        // new password and logs in.
        registerLogin?.modifyPassword(phoneNum, password, code, { resultStr ->
            val jsonObj = JSONObject(resultStr)
            if (jsonObj.getInt("ret") == 200) {
                toast(this, "修改密码成功")
                SPUtil.getInstance().putString("phone_number_k", phoneNum).putString("password_k", password)
                login(phoneNum, password)
            } else {
                toast(this, jsonObj.getString("msg"))
            }
        }, {
            toast(this, it)
        })
    }


    /**
     * 登录
     */
    private fun login(phoneNum: String, password: String) {
        // On success the caller receives LOGIN_SUCCESS as the result code and this screen closes.
        // On failure the message is logged and shown, and the screen stays open.
        registerLogin?.loginPhone(phoneNum, password, {
            toast(this, "登录成功")
            setResult(LOGIN_SUCCESS)
            finish()
        }, { errorMsg ->
            iLog(errorMsg, "登录")
            toast(this, errorMsg)
        })
    }

    companion object {
        /**
         * Result code set only after a successful login.
         */
        const val LOGIN_SUCCESS = 201
        const val FLAG_REGISTER = "register"
        const val FLAG_PASSWORD = "password"
        private const val FLAG_KEY = "flag_key"

        /**
         * Throws IllegalArgumentException for any flag other than the two constants, so an Intent
         * built here always carries a valid flag.
         */
        fun getIntent(context: Context, flag: String): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            if (flag == FLAG_REGISTER || flag == FLAG_PASSWORD) {
                intent.putExtra(FLAG_KEY, flag)
                return intent
            }
            throw IllegalArgumentException("flag只能取“register”和“password”")
        }
    }
}
