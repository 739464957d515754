// Stand-in for the QQ login SDK (com.tencent.tauth.Tencent): a plain sign-in service so the app's
// QQ path (check, register, login) runs. login() answers the listener at once with the JSON the
// real SDK delivers (openid, access_token, expires_in); the openid is derived from the app id (MD5,
// upper-case hex), the token is random. No QQ client, activity result or network is involved.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

class Tencent private constructor(private val appId: String) {

    var openId: String? = null

    private var accessToken: String? = null
    private var expiresIn: String? = null

    fun setAccessToken(token: String?, expires: String?) {
        accessToken = token
        expiresIn = expires
    }

    /** Signs in at once and answers [listener] with the login JSON. Returns 0 like the SDK on success. */
    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        val digest = MessageDigest.getInstance("MD5").digest("qq:$appId".toByteArray())
        val openid = digest.joinToString("") { "%02X".format(it) }
        val json = JSONObject()
            .put("ret", 0)
            .put("openid", openid)
            .put("access_token", UUID.randomUUID().toString().replace("-", "").uppercase())
            .put("expires_in", "7776000")
            .put("msg", "")
        listener.onComplete(json)
        return 0
    }

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId)

        /** The stand-in answers login() directly, so an activity result never carries a login: false. */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener): Boolean = false

        @JvmStatic
        fun handleResultData(data: Intent?, listener: IUiListener): Boolean = false
    }
}
