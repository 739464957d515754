/*
 * Fetches the ad configuration as JSON over HTTP and copies its parts into SPUtil preferences for
 * later reads. askADConfig builds a GET URL from a stored server base, falling back to a default
 * when "app_server" is unset, then enqueues it on a lazily built Volley queue. The listener runs
 * later, after the call has returned. Page sections are stored as raw JSON text, splash status and
 * period go under AdConstants keys, and SDK keys come from a Gson-parsed AdData.
 */
package com.valrobex.adlibrary.util

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.valrobex.adlibrary.bean.AdData
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.SPUtil

object AdUtil {

    /**
     * Built on first use, so BaseConstant.context must be set before askADConfig first runs.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(BaseConstant.context) }

    /**
     * Defaults are evaluated per call: the installed version name, BaseConstant.channel and the
     * app's own package name.
     */
    fun askADConfig(version: String = BaseConstant.context.packageManager.getPackageInfo(BaseConstant.context.packageName, 0).versionName
                    , channel: String = BaseConstant.channel
                    , name: String = BaseConstant.context.packageName) {

        // Parameters are inserted without URL encoding, so they reach the query string exactly as
        // given.
        val url = SPUtil.getInstance().getString("app_server", "http://203.0.113.10:8080") + "/ytkapplicaton/anTwxTranslate?name=$name&version=$version&channel=$channel"

            eLog(url,"广告url")
        val jsonObjectRequest = JsonObjectRequest(Request.Method.GET,url,null
            , Response.Listener { rawResp ->

                val jsonObject = rawResp.optJSONObject("data") ?: return@Listener
                iLog(jsonObject.toString(),"广告配置")
                // A missing key or wrong type throws inside this try, is logged, and skips every
                // write after the failing read.
                try {
                    val adData = Gson().fromJson(jsonObject.toString(), AdData::class.java)
                    // Each page entry is an object, and getString stores its JSON text.
                    SPUtil.getInstance().putString("start_page",jsonObject.getString("start_page"))
                        .putString("home_page",jsonObject.getString("home_page"))
                        .putString("travel_page",jsonObject.getString("travel_page"))
                        .putString("morning_reading_page",jsonObject.getString("morning_reading_page"))
                        .putString("my_page",jsonObject.getString("my_page"))
                        .putString("exit_page",jsonObject.getString("exit_page"))
                        .putString("setting_page",jsonObject.getString("setting_page"))

                    //开屏
                    val spreadScreen = jsonObject.getJSONObject("start_page").getJSONObject("spread_screen")
                    val splashStatus = spreadScreen.getBoolean("status")
                    val adSpreadPeriod = spreadScreen.getInt("times")
                    SPUtil.getInstance().putBoolean(AdConstants.AD_SPLASH_STATUS,splashStatus)
                    SPUtil.getInstance().putInt(AdConstants.AD_SPREAD_PERIOD,adSpreadPeriod)

                    // When Gson leaves advertisement null, no SDK keys are written or cleared.
                    adData.advertisement?.apply {
                        SPUtil.getInstance()
                            .putString("kTouTiaoAppKey",kTouTiaoAppKey)
                            .putString("kTouTiaoKaiPing",kTouTiaoKaiPing)
                            .putString("kTouTiaoBannerKey",kTouTiaoBannerKey)
                            .putString("kTouTiaoChaPingKey",kTouTiaoChaPingKey)
                            .putString("kTouTiaoSeniorKey",kTouTiaoSeniorKey)
                            .putString("kTouTiaoJiLiKey",kTouTiaoJiLiKey)
                            .putString("kGDTMobSDKAppKey",kGDTMobSDKAppKey)
                            .putString("kGDTMobSDKChaPingKey",kGDTMobSDKChaPingKey)
                            .putString("kGDTMobSDKKaiPingKey",kGDTMobSDKKaiPingKey)
                            .putString("kGDTMobSDKBannerKey",kGDTMobSDKBannerKey)
                            .putString("kGDTMobSDKNativeKey",kGDTMobSDKNativeKey)
                            .putString("kGDTMobSDKJiLiKey",kGDTMobSDKJiLiKey)
                    }
                }catch (e:Exception){
                    eLog(e.toString(),"广告配置")
                }
            }
            , Response.ErrorListener { error ->

            })
        // Volley calls the listener on the main thread once the response arrives.
        requestQueue.add(jsonObjectRequest)
    }

}
