/*
 * Checks which toast the general translation screen shows when the translate host fails. A local
 * HTTP server answers the translate path with whatever status and body the current case sets, and
 * the test writes that server's address under translate_host. A string code 54003 gives a specific
 * message, while a numeric 54001 gives the generic message with the code. A body that is not JSON
 * gives a message starting with the generic text, HTTP 500 gives the network message, and no
 * result screen is ever started.
 */
package com.ixravo.fanyi.net

import android.widget.EditText
import com.ixravo.fanyi.R
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.launch
import com.ixravo.fanyi.TextJobs.logIn
import com.renlalio.baselibrary.utils.SPUtil
import com.sun.net.httpserver.HttpServer
import com.valrobex.translate.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class BaiduApiTest {
    @Test
    fun failedAnswersReachTheUserAsMessages() {
        freshStart()
        logIn()
        val gt = launch(R.id.gtTranslation)
        gt.findViewById<EditText>(R.id.inputText).setText("谢谢")
        // A translate host that answers what each case sets.
        var status = 200
        var body = ""
        // Port 0 lets the system pick a free port, which is read back from server.address when the
        // host is saved.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/trans/vip/translate") { ex ->
                ex.requestBody.readBytes()
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(status, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        SPUtil.getInstance().putString("translate_host", "http://127.0.0.1:${server.address.port}")
        fun answer(code: Int, text: String): String? {
            status = code
            body = text
            // Clearing the toasts makes idleUntil wait for this click's toast, not one from an
            // earlier case.
            ShadowToast.reset()
            gt.window.decorView.click(R.id.startTranslation)
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        try {
            assertEquals("访问频率受限", answer(200, """{"error_code":"54003","error_msg":"Invalid Access Limit"}"""))
            assertEquals("未知错误，错误码:54001", answer(200, """{"error_code":54001,"error_msg":"Invalid Sign"}"""))
            assertTrue(answer(200, "busy")!!.startsWith("未知错误，"))
            assertEquals("网络连接失败", answer(500, "{}"))
            assertNull(shadowOf(gt).nextStartedActivity)
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
