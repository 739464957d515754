// Stand-in helper shared by the Baidu SDK stand-ins (com.baidu.translate.asr and .ocr): translates
// text by a POST to the translate API (the host read from the app's "translate_host" setting, default
// https://fanyi-api.baidu.com, path /api/trans/vip/translate), signed md5(appid + q + salt + key)
// like the app's own calls. It blocks, so it is called on a background thread.
package com.baidu.translate

import android.content.Context
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Random

/** error 0 with one dst per line of q; a translate API error code with its error_msg; -1 when the API can't be reached. */
internal class Translation(val error: Int, val errorMsg: String, val dst: List<String>)

internal object TranslateApi {

    fun translate(context: Context, appId: String, key: String, q: String, from: String, to: String): Translation {
        val host = context.getSharedPreferences("sp_util", Context.MODE_PRIVATE)
            .getString("translate_host", "https://fanyi-api.baidu.com")
        return try {
            val salt = Random().nextInt().toString()
            val sign = md5(appId + q + salt + key)
            val body = mapOf("q" to q, "from" to from, "to" to to, "appid" to appId, "salt" to salt, "sign" to sign)
                .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
            val connection = URL("$host/api/trans/vip/translate").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val answer = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            connection.disconnect()
            val json = JSONObject(answer)
            val errorCode = json.optString("error_code", "0").toIntOrNull() ?: 0
            if (errorCode != 0) {
                Translation(errorCode, json.optString("error_msg"), emptyList())
            } else {
                val translated = json.getJSONArray("trans_result")
                Translation(0, "", (0 until translated.length()).map { translated.getJSONObject(it).getString("dst") })
            }
        } catch (e: Exception) {
            Translation(-1, "translate request failed: ${e.message}", emptyList())
        }
    }

    private fun md5(string: String): String =
        MessageDigest.getInstance("MD5").digest(string.toByteArray()).joinToString("") { "%02x".format(it) }
}
