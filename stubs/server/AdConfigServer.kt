// Stand-in for the ad-config server that AdUtil.askADConfig asks: plain stand-in, not the real server.
// GET /ytkapplicaton/anTwxTranslate?name=..&version=..&channel=.. answers {"data": config}: the seven
// pages AdUtil stores (each page an AdPager: spread_screen, banner_screen, insert_screen,
// native_screen, incentive_video, each {status, times, advertisement_counts, origin_weights}) and
// "advertisement" (the Pangle and Tencent ad ids). A test may change or replace config, or set
// answer to send another body in place of {"data": config}, such as an error payload.
package stubs.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject

object AdConfigServer {
    const val PATH = "/ytkapplicaton/anTwxTranslate"

    /** What the server answers under "data". */
    @Volatile
    var config: JSONObject = defaultConfig()

    /** When set, the whole body answered in place of {"data": config}. */
    @Volatile
    var answer: JSONObject? = null

    /**
     * Splash on start_page (shown again after 5 s in the background), a native ad on the home,
     * travel, morning-read, my and exit pages, the reward video on setting_page with no-ad hours
     * 1, 3, 24; both networks weighted equally everywhere; non-blank ad ids for every slot.
     */
    fun defaultConfig(): JSONObject {
        fun slot(times: Int) = JSONObject().put("status", true).put("times", times)
            .put("origin_weights", JSONObject().put("toutiao", 1).put("gdt", 1))
        fun native() = JSONObject().put("native_screen", slot(0))
        return JSONObject()
            .put("start_page", JSONObject().put("spread_screen", slot(5)))
            .put("home_page", native())
            .put("travel_page", native())
            .put("morning_reading_page", native())
            .put("my_page", native())
            .put("exit_page", native())
            .put("setting_page", JSONObject().put("incentive_video",
                slot(0).put("advertisement_counts", JSONArray(listOf(1, 3, 24)))))
            .put("advertisement", JSONObject()
                .put("kTouTiaoAppKey", "standin-tt-app")
                .put("kTouTiaoKaiPing", "standin-tt-splash")
                .put("kTouTiaoBannerKey", "standin-tt-banner")
                .put("kTouTiaoChaPingKey", "standin-tt-interstitial")
                .put("kTouTiaoSeniorKey", "standin-tt-native")
                .put("kTouTiaoJiLiKey", "standin-tt-reward")
                .put("kGDTMobSDKAppKey", "standin-gdt-app")
                .put("kGDTMobSDKChaPingKey", "standin-gdt-interstitial")
                .put("kGDTMobSDKKaiPingKey", "standin-gdt-splash")
                .put("kGDTMobSDKBannerKey", "standin-gdt-banner")
                .put("kGDTMobSDKNativeKey", "standin-gdt-native")
                .put("kGDTMobSDKJiLiKey", "standin-gdt-reward"))
    }

    fun register(server: HttpServer) {
        server.createContext(PATH) { exchange ->
            try {
                if (exchange.requestMethod != "GET") {
                    exchange.sendResponseHeaders(405, -1)
                } else {
                    val body = (answer ?: JSONObject().put("data", config)).toString().toByteArray(Charsets.UTF_8)
                    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.write(body)
                }
            } finally {
                exchange.close()
            }
        }
    }
}
