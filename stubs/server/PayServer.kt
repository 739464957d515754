// Stand-in for the pay server (billing stand-in). It serves the H5 pay pages the app loads
// (/pay/aliv2/wappay/pay.php for Alipay, /pay/wxh5/dafa.php for WeChat) as a plain HTML page naming
// the trade, subject and price, with no way to pay, and answers the trial order
// (/pay/aliv2/wappay/periodpay.php) with {"data": {"str": "<order string>"}} built from the query,
// for Alipay's PayTask.payV2. Nothing here ever marks a trade paid: every payment stays unpaid and
// nobody becomes VIP through it. The same host serves the policy pages
// /privacy_policy/aaa_jianbao/<package>/<page>.html for privacy_policy, user_agreement, sdk_list,
// user_info_list and pay_protocol: a plain HTML page titled with the document's name, naming the
// app, company and email of the query; any other page answers 404.
package stubs.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.net.URLEncoder

object PayServer {
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    fun register(server: HttpServer) {
        server.createContext("/pay/aliv2/wappay/pay.php") { payPage(it, "Alipay") }
        server.createContext("/pay/wxh5/dafa.php") { payPage(it, "WeChat Pay") }
        server.createContext("/pay/aliv2/wappay/periodpay.php") { periodPay(it) }
        server.createContext("/privacy_policy/aaa_jianbao/") { policyPage(it) }
    }

    private val policyTitles = mapOf(
        "privacy_policy" to "隐私政策", "user_agreement" to "用户协议", "sdk_list" to "SDK列表",
        "user_info_list" to "个人信息列表", "pay_protocol" to "自动续费协议"
    )

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            val key = if (i < 0) it else it.substring(0, i)
            val value = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun html(s: String?): String =
        (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun payPage(exchange: HttpExchange, channel: String) {
        val q = query(exchange)
        val page = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>${html(channel)}</title></head>
            <body>
            <h1>${html(channel)}</h1>
            <p>Trade: <span id="trade">${html(q["trade"])}</span></p>
            <p>Subject: <span id="subject">${html(q["subject"])}</span></p>
            <p>Price: <span id="price">${html(q["price"])}</span></p>
            <p>Stand-in pay page: payment is not possible here; the order stays unpaid.</p>
            </body></html>
        """.trimIndent()
        send(exchange, "text/html; charset=utf-8", page)
    }

    private fun policyPage(exchange: HttpExchange) {
        val page = Regex("/privacy_policy/aaa_jianbao/[^/]+/([a-z_]+)\\.html").matchEntire(exchange.requestURI.path)
        val title = page?.let { policyTitles[it.groupValues[1]] }
        if (title == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        val q = query(exchange)
        send(exchange, "text/html; charset=utf-8", """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>${html(title)}</title></head>
            <body>
            <h1>${html(q["appName"])} ${html(title)}</h1>
            <p>${html(q["appName"])} is offered by ${html(q["companyName"])}. Contact: ${html(q["email"])}</p>
            </body></html>
        """.trimIndent())
    }

    private fun periodPay(exchange: HttpExchange) {
        val q = query(exchange)
        val bizContent = gson.toJson(
            mapOf(
                "out_trade_no" to q["trade"],
                "subject" to q["subject"],
                "total_amount" to q["price"],
                "body" to q["body"],
                "agreement_sign_params" to mapOf(
                    "period_rule_params" to mapOf(
                        "period_type" to "DAY",
                        "period" to q["period"],
                        "execute_time" to q["execute_time"],
                        "single_amount" to q["singleAmount"]
                    )
                )
            )
        )
        val order = "method=alipay.trade.app.pay&charset=utf-8&biz_content=" + URLEncoder.encode(bizContent, "UTF-8")
        send(exchange, "application/json; charset=utf-8", gson.toJson(mapOf("data" to mapOf("str" to order))))
    }

    private fun send(exchange: HttpExchange, contentType: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
