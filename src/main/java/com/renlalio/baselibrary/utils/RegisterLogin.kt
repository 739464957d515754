/*
 * Talks to the account server for phone and third-party accounts. Every call goes through post,
 * which sends a form POST on one shared Volley queue and routes both parse failures and network
 * errors to the error callback. postBean parses replies into ResultBean, postLogin stores the user
 * data on ret 200, and register and modifyPassword hand the raw JSON to the caller.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.renlalio.baselibrary.bean.LoginBean
import org.json.JSONObject

/**
 * 账号服务器的返回：ret 200 成功，700 号码（账号）已注册；data 为 checkRegister 的 "0" 未注册 / "1" 已注册
 */
data class ResultBean(val ret: Int, val msg: String?, val data: String?)

/**
 * 微信授权 code 换取的结果
 */
data class WechatTokenBean(val openid: String?)

/**
 * 注册、登录、找回密码、第三方登录、注销
 * 登录成功后用户信息经 LoginBean.updateUserInfo 保存，观察 LoginBean.liveData 的页面随之刷新
 */
class RegisterLogin(private val context: Context) {

    /**
     * Created on the first request from the application context and then reused by every instance,
     * so it holds no Activity.
     */
    companion object {
        /** 所有 RegisterLogin 共用一个请求队列 */
        private var queue: RequestQueue? = null
    }

    /**
     * The server base comes from the app_server setting, with a built-in default when that setting
     * is unset.
     */
    private fun url(path: String): String =
        SPUtil.getInstance().getString("app_server", "http://203.0.113.10:8080") + "/ytkapplicaton/account/$path"

    /**
     * 以表单 POST 请求账号服务器；回调都在主线程
     */
    private fun post(path: String, params: Map<String, String>, success: (String) -> Unit, error: (String) -> Unit) {
        val listener = Response.Listener<String> { response ->
            iLog(response, "账号")
            // Exceptions thrown inside success, such as a JSON or Gson parse failure in postBean,
            // postLogin or getWechatAccessToken, become error("未知错误，…") instead of escaping the
            // Volley callback.
            try {
                success(response)
            } catch (e: Exception) {
                error("未知错误，${e.message}")
            }
        }
        val errorListener = Response.ErrorListener {
            iLog(it.message, "账号")
            // Every Volley error, whether there is no connection, a timeout or an HTTP error
            // status, is reported with the same message.
            error("网络连接失败")
        }
        val request = object : StringRequest(Method.POST, url(path), listener, errorListener) {
            // The params become the form body, and a fresh HashMap is returned because Volley
            // expects a mutable map.
            override fun getParams(): MutableMap<String, String> = HashMap(params)
        }
        val requestQueue = queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }
        requestQueue.add(request)
    }

    private fun postBean(path: String, params: Map<String, String>, success: (ResultBean) -> Unit, error: (String) -> Unit) {
        post(path, params, { success(Gson().fromJson(it, ResultBean::class.java)) }, error)
    }

    /**
     * ret 200 时保存 data 中的用户信息并回调，否则回调 msg
     */
    private fun postLogin(path: String, params: Map<String, String>, success: (LoginBean) -> Unit, error: (String) -> Unit) {
        post(path, params, {
            // A reply without an int ret throws here and ends in the error callback. On 200 the
            // user data is stored through updateUserInfo before success gets the parsed bean, and
            // a reply with no msg reports 登录失败.
            val json = JSONObject(it)
            if (json.getInt("ret") == 200) {
                val user = json.getJSONObject("data").toString()
                LoginBean.updateUserInfo(user)
                success(Gson().fromJson(user, LoginBean::class.java))
            } else {
                error(json.optString("msg", "登录失败"))
            }
        }, error)
    }

    /**
     * 手机号登录
     * @param reset 为 true 时 password 已是保存下来的（加密后的）密码，用于刷新用户信息
     */
    fun loginPhone(phone: String, password: String, success: (LoginBean) -> Unit, error: (String) -> Unit, reset: Boolean = false) {
        // With reset false the typed password is hashed by toMd5 first; with reset true the saved
        // value is sent unchanged, so it is not hashed twice.
        postLogin("login", mapOf("phone" to phone, "password" to if (reset) password else password.toMd5()), success, error)
    }

    /**
     * 获取验证码：ret 200 已发送，700 号码已被注册
     */
    fun requestVerificationCode(phone: String, success: (ResultBean) -> Unit, error: (String) -> Unit) {
        postBean("sendCode", mapOf("phone" to phone), success, error)
    }

    /**
     * 手机号注册，success 收到原始 JSON（ret、msg）
     */
    fun registerPhone(phone: String, password: String, code: String, success: (String) -> Unit, error: (String) -> Unit) {
        // success receives the reply whatever its ret is, so the caller has to check ret for
        // failures such as a wrong code.
        post("register", mapOf("phone" to phone, "password" to password.toMd5(), "code" to code), success, error)
    }

    /**
     * 凭验证码修改密码，success 收到原始 JSON（ret、msg）
     */
    fun modifyPassword(phone: String, password: String, code: String, success: (String) -> Unit, error: (String) -> Unit) {
        post("modifyPassword", mapOf("phone" to phone, "password" to password.toMd5(), "code" to code), success, error)
    }

    /**
     * 第三方账号是否已注册：data "0" 未注册，"1" 已注册
     * @param type "0" 微信，"1" QQ
     */
    fun checkRegister(openid: String, type: String, success: (ResultBean) -> Unit, error: (String) -> Unit) {
        postBean("checkRegister", mapOf("openid" to openid, "type" to type), success, error)
    }

    /**
     * 第三方注册：ret 200 注册成功，700 已注册
     */
    fun thirdRegister(openid: String, type: String, success: (ResultBean) -> Unit, error: (String) -> Unit) {
        postBean("thirdRegister", mapOf("openid" to openid, "type" to type), success, error)
    }

    /**
     * 第三方登录
     */
    fun doThirdlyLogin(openid: String, type: String, success: (LoginBean) -> Unit, error: (String) -> Unit) {
        postLogin("thirdLogin", mapOf("openid" to openid, "type" to type), success, error)
    }

    /**
     * 注销账号，成功后退出登录
     */
    fun writeOff(id: Long, success: (ResultBean) -> Unit, error: (String) -> Unit) {
        postBean("writeOff", mapOf("id" to id.toString()), {
            // Only ret 200 clears the saved user info; any other ret goes to error with msg, or
            // 注销失败 when msg is null.
            if (it.ret == 200) {
                LoginBean.updateUserInfo("")
                success(it)
            } else {
                error(it.msg ?: "注销失败")
            }
        }, error)
    }

    /**
     * 微信授权 code 换取 openid
     */
    fun getWechatAccessToken(code: String, success: (WechatTokenBean) -> Unit, error: (String) -> Unit) {
        // The reply is parsed straight into WechatTokenBean, so openid is null when the reply has
        // none.
        post("wechatToken", mapOf("code" to code), { success(Gson().fromJson(it, WechatTokenBean::class.java)) }, error)
    }
}
