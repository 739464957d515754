/*
 * Sends text to a remote translation service over Volley and turns its JSON replies into
 * callbacks: one call detects the language of a text, one translates within a chosen field, and
 * one does general translation. Each public method builds a listener that parses the reply and an
 * error listener for transport failures. It then builds an anonymous POST StringRequest whose
 * getParams adds a random salt and an MD5 signature, puts it on one shared, lazily built queue and
 * returns it. Every signature hashes the app id, the query, the salt and the secret key (field
 * translation also adds the domain code) through md5 below. Results and error messages reach the
 * caller only through successCall or failCall, never through the returned request.
 */
package com.ixravo.fanyi.net

import android.text.TextUtils
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixravo.fanyi.res.FieldProfession
import com.ixravo.fanyi.res.FieldProfessionLanguage
import com.ixravo.fanyi.res.LanguageRecognition
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import org.json.JSONObject

/**
 * Holds no state apart from the queue and the two credentials, so each call is independent and
 * produces its own request. The app id is both sent as a parameter and concatenated into every
 * signature.
 */
object BaiduApi {
    // 填写网页上申请的appid
    const val BAIDU_APPID = "YOUR_BAIDU_APPID"
    // 填写网页上申请的密钥
    const val BAIDU_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY"

    /**
     * Built on first use from BaseConstant.context, so that context must already be set when any
     * of the three methods first runs; all requests share this one queue.
     */
    private val volleyQueue: RequestQueue by lazy {
        Volley.newRequestQueue(BaseConstant.context)
    }

    /**
     * 语种识别
     * @param query String 查询内容
     * @param successCall Function1<LanguageRecognition, Unit> 结果回调
     * @param failCall Function1<String, Unit> 错误回调
     */
    fun languageRecognition(
        query: String,
        successCall: (LanguageRecognition) -> Unit,
        failCall: (String) -> Unit
    ): StringRequest {
        // Runs when the HTTP exchange itself succeeds; the body may still carry a service error,
        // so success is decided by error_code here, not by the transport.
        val listener =
            Response.Listener<String> { response ->
                iLog(response, "语种识别")
                try {
                    val jObject = JSONObject(response)
                    // Unlike the two translation methods, a reply without error_code makes getInt
                    // throw, which lands in the catch below and is reported as an unknown error.
                    val error_code = jObject.getInt("error_code")
                    if (error_code == 0) {
                        val data = jObject.getJSONObject("data")
                        val src = data.getString("src")
                        // Maps the returned code to an enum entry by exact string match; a code
                        // the enum lacks is reported as a need to update the app rather than as an
                        // unknown error.
                        val result = LanguageRecognition.values().firstOrNull { (it.language == src) }
                        if (result != null) {
                            successCall(result)
                        } else {
                            failCall("请更新App后重试")
                        }
                    } else {
                        // Known service codes get fixed Chinese messages; any other code is shown
                        // in the message, e.g. code 54005 here (which only the translation methods
                        // list) gives 未知错误，错误码:54005.
                        when (error_code) {
                            52001 -> {
                                failCall("请求超时")
                            }
                            52002 -> {
                                failCall("系统错误")
                            }
                            54003 -> {
                                failCall("访问频率受限")
                            }
                            54004 -> {
                                failCall("账户余额不足")
                            }
                            58000 -> {
                                failCall("客户端IP非法")
                            }
                            58002 -> {
                                failCall("当前服务已关闭")
                            }
                            54009 -> {
                                failCall("语种检测失败")
                            }
                            else -> {
                                failCall("未知错误，错误码:$error_code")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Catches JSON parse errors and missing keys, and also anything thrown inside
                    // successCall, so a throwing success callback is followed by a call to
                    // failCall.
                    failCall("未知错误，${e.message}")
                }
            }
        // Called by Volley for transport failures such as no connection or a non-2xx status; the
        // detail is only logged and the caller gets a generic network message.
        val errorListener = Response.ErrorListener { error ->
            iLog(error.message ?: "", "语种识别")
            failCall("网络连接失败")
        }

        // The host is read from preferences under translate_host each time a request is built, so
        // changing that setting affects only later calls; the service path is appended to it.
        val request =
            object : StringRequest(
                Method.POST, SPUtil.getInstance().getString("translate_host", "https://fanyi-api.baidu.com") + "/api/trans/vip/language",
                listener, errorListener
            ) {
                // Volley calls this while encoding the POST body, so the salt is drawn at that
                // moment; sign is computed in the same call, which keeps salt and sign matched.
                override fun getParams(): MutableMap<String, String> {
                    val random = (Random()).nextInt()
                    // 为请求创建 HashMap
                    val params: MutableMap<String, String> = HashMap()
                    // trans参数
                    val salt = random.toString()
                    // Example: app id A, query hello, salt 42 and key K hash the string Ahello42K;
                    // nextInt can be negative, so the salt may start with a minus sign that also
                    // enters the hash.
                    val sign =
                        md5(BAIDU_APPID + query + salt + BAIDU_SECRET_KEY) // 签名 appid+q+salt+密钥的MD5值
                    params["q"] = query
                    params["appid"] = BAIDU_APPID
                    params["salt"] = salt
                    params["sign"] = sign
                    return params
                }
            }
        // Adding to the queue starts the request asynchronously; the method returns at once,
        // before any callback runs.
        volleyQueue.add(request)

        return request
    }

    /**
     * 垂直领域文本翻译
     * @param q String 查询内容
     * @param from FieldProfessionLanguage 原文语言
     * @param to FieldProfessionLanguage 译文语言
     * @param _domain FieldProfession 所属领域
     * @param successCall Function2<Array<String>, Array<String>, Unit> 结果回调
     * @param failCall Function1<String, Unit> 错误回调
     */
    fun fieldTranslate(
        q: String,
        from: FieldProfessionLanguage = FieldProfessionLanguage.auto,
        to: FieldProfessionLanguage,
        _domain: FieldProfession,
        successCall: (Array<String>, Array<String>) -> Unit,
        failCall: (String) -> Unit
    ): StringRequest {
        // The electronics field is sent as general; the remapped value is used both for the domain
        // parameter and in the signature, so the two agree.
        val domain  = when(_domain) {
            // 电子科技领域改用通用领域
            FieldProfession.electronics -> FieldProfession.general
            else -> _domain
        }
        iLog("翻译参数：$q,${from.label},${to.label},${domain.label}")
        val listener =
            Response.Listener<String> { response ->
                iLog(response, "垂直领域api")
                try {
                    val jObject = JSONObject(response)
                    // A reply without error_code is treated as success (code 0), unlike
                    // languageRecognition, which treats it as a parse failure.
                    val error_code = try { jObject.getInt("error_code") } catch (e: Exception) { 0 }
                    if (error_code == 0) {
                        val src = ArrayList<String>()
                        val dst = ArrayList<String>()
                        // Each trans_result element yields one src and one dst at the same index,
                        // so entry i of the source matches entry i of the translation; an empty
                        // array passes two empty arrays to successCall.
                        jObject.getJSONArray("trans_result").apply {
                            for (i in 0 until length()) {
                                val json = getJSONObject(i)
                                src.add(json.getString("src"))
                                dst.add(json.getString("dst"))
                            }
                        }
                        if (src.size == dst.size) {
                            successCall(src.toTypedArray(), dst.toTypedArray())
                        } else {
                            failCall("结果异常")
                        }
                    } else {
                        when (error_code) {
                            52001 -> {
                                failCall("请求超时")
                            }
                            52002 -> {
                                failCall("系统错误")
                            }
                            54003 -> {
                                failCall("访问频率受限")
                            }
                            54004 -> {
                                failCall("账户余额不足")
                            }
                            // This method also maps 54005 to a retry-after-3s message; 54009,
                            // listed in languageRecognition, has no case here and falls to the
                            // generic message.
                            54005 -> {
                                failCall("请求频繁,3s后再试")
                            }
                            58000 -> {
                                failCall("客户端IP非法")
                            }
                            58002 -> {
                                failCall("当前服务已关闭")
                            }
                            else -> {
                                failCall("未知错误，错误码:$error_code")
                            }
                        }
                    }
                } catch (e: Exception) {
                    failCall("未知错误，${e.message}")
                }
            }
        val errorListener = Response.ErrorListener { error ->
            iLog(error.message ?: "", "垂直领域api")
            failCall("网络连接失败")
        }

        // Same construction as the other calls, but on the field translation path; the listeners
        // above are bound to this request only.
        val request =
            object : StringRequest(
                Method.POST, SPUtil.getInstance().getString("translate_host", "https://fanyi-api.baidu.com") + "/api/trans/vip/fieldtranslate",
                listener, errorListener
            ) {
                override fun getParams(): MutableMap<String, String> {
                    val random = (Random()).nextInt()
                    // 为请求创建 HashMap
                    val params: MutableMap<String, String> = HashMap()
                    // trans参数
                    val salt = random.toString()
                    // Here the domain code sits between salt and key in the signed string; from
                    // and to are sent as parameters but are not signed.
                    val sign =
                        md5(BAIDU_APPID + q + salt + domain.code + BAIDU_SECRET_KEY) // 签名 appid+q+salt+domain+密钥的MD5值
                    params["q"] = q
                    params["from"] = from.code
                    params["to"] = to.code
                    params["appid"] = BAIDU_APPID
                    params["salt"] = salt
                    params["domain"] = domain.code
                    params["sign"] = sign
                    return params
                }
            }
        volleyQueue.add(request)

        return request
    }

    /**
     * 通用翻译
     * @param query String 翻译内容
     * @param from String 原文语言
     * @param to String 译文语言
     * @param successCall Function2<Array<String>, Array<String>, Unit> 结果回调
     * @param failCall Function1<String, Unit>
     */
    fun translation(
        query: String,
        from: String = "auto",
        to: String,
        successCall: (Array<String>, Array<String>) -> Unit,
        failCall: (String) -> Unit
    ): StringRequest {
        // Parses like fieldTranslate: a missing error_code means success and results are paired by
        // index.
        val listener =
            Response.Listener<String> { response ->
                iLog(response, "通用翻译api")
                try {
                    val jObject = JSONObject(response)
                    val error_code = try { jObject.getInt("error_code") } catch (e: Exception) { 0 }
                    if (error_code == 0) {
                        val src = ArrayList<String>()
                        val dst = ArrayList<String>()
                        jObject.getJSONArray("trans_result").apply {
                            for (i in 0 until length()) {
                                val json = getJSONObject(i)
                                src.add(json.getString("src"))
                                dst.add(json.getString("dst"))
                            }
                        }
                        if (src.size == dst.size) {
                            successCall(src.toTypedArray(), dst.toTypedArray())
                        } else {
                            failCall("结果异常")
                        }
                    } else {
                        when (error_code) {
                            52001 -> {
                                failCall("请求超时")
                            }
                            52002 -> {
                                failCall("系统错误")
                            }
                            54003 -> {
                                failCall("访问频率受限")
                            }
                            54004 -> {
                                failCall("账户余额不足")
                            }
                            54005 -> {
                                failCall("请求频繁,3s后再试")
                            }
                            58000 -> {
                                failCall("客户端IP非法")
                            }
                            58002 -> {
                                failCall("当前服务已关闭")
                            }
                            else -> {
                                failCall("未知错误，错误码:$error_code")
                            }
                        }
                    }
                } catch (e: Exception) {
                    failCall("未知错误，${e.message}")
                }
            }
        val errorListener = Response.ErrorListener { error ->
            iLog(error.message ?: "", "通用翻译api")
            failCall("网络连接失败")
        }

        // Posts to the general translate path; from defaults to auto, while to has no default and
        // must be given by the caller.
        val request =
            object : StringRequest(
                Method.POST, SPUtil.getInstance().getString("translate_host", "https://fanyi-api.baidu.com") + "/api/trans/vip/translate",
                listener, errorListener
            ) {
                override fun getParams(): MutableMap<String, String> {
                    val random = (Random()).nextInt()
                    // 为请求创建 HashMap
                    val params: MutableMap<String, String> = HashMap()
                    // trans参数
                    val salt = random.toString()
                    // As in the language call, the signed string leaves out from and to: app id,
                    // query, salt, then key.
                    val sign =
                        md5(BAIDU_APPID + query + salt + BAIDU_SECRET_KEY) // 签名 appid+q+salt+密钥的MD5值
                    params["q"] = query
                    params["from"] = from
                    params["to"] = to
                    params["appid"] = BAIDU_APPID
                    params["salt"] = salt
                    params["sign"] = sign
                    return params
                }
            }
        volleyQueue.add(request)

        return request
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes, 32 characters for any non-empty input;
     * empty input returns an empty string without hashing.
     */
    private fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        val md5: MessageDigest
        try {
            md5 = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray uses UTF-8, so Chinese text is hashed as its UTF-8 bytes.
            val bytes = md5.digest(string.toByteArray())
            var result = ""
            for (b in bytes) {
                // Masking with 0xff turns a signed byte into 0..255, e.g. byte -1 becomes 255 and
                // prints ff instead of ffffffff; a one-digit value such as 10 prints a and is
                // padded to 0a below, keeping two characters per byte.
                var temp = Integer.toHexString(b.toInt() and 0xff)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                result += temp
            }
            return result
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }
}
