/*
 * Checks the shared pages: the service agreement reached from the login screen's tip text, the
 * about screen's name and version, and PlayActivity loading the URL it is given. It also checks
 * WebViewActivity opening the policy pages from the 我的 tab, OpenMemberActivity and the splash
 * agreement dialog. Links inside styled text are tapped by calling their ClickableSpan directly.
 * Each policy URL is then fetched over HTTP to prove the pay_host server answers it with a page
 * carrying the expected title.
 */
package com.renlalio.baselibrary.ui

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.SplashActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServers
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/** The shared pages: agreement text, about, the web pages (PlayActivity, WebViewActivity). */
@RunWith(RobolectricTestRunner::class)
class BasePagesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServers.pointSettings()
    }

    /** Taps link [index] of the text in [tv], as LinkMovementMethod does. */
    private fun tapLink(tv: TextView, index: Int) {
        val text = tv.text as Spanned
        // Sorting by start offset makes index 0 the first link as the text is read, whatever order
        // getSpans returns.
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }[index].onClick(tv)
    }

    /**
     * Depth-first search of the view tree for the first WebView, so the page can be found without
     * knowing its view id.
     */
    private fun webViewIn(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    @Test
    fun agreementContentShowsServiceAgreement() {
        val login = Accounts.open(LoginActivity::class.java)
        tapLink(login.findViewById(R.id.yinsiTipText), 0)
        val page = Accounts.started<AgreementContentActivity>(login)
        assertEquals("服务协议", page.findViewById<TextView>(R.id.titleText).text.toString())
        assertTrue(page.findViewById<TextView>(R.id.agreementContent).text.contains("出国翻译"))
    }

    @Test
    fun aboutShowsAppNameAndVersion() {
        val about = Accounts.open(AboutActivity::class.java, Intent(app, AboutActivity::class.java))
        assertEquals("出国翻译", about.findViewById<TextView>(R.id.appName).text.toString())
        assertEquals("1.0", about.findViewById<TextView>(R.id.version).text.toString())
    }

    @Test
    fun playActivityLoadsItsPage() {
        val url = SPUtil.getInstance().getString("pay_host") + "/pay/page.html"
        val play = Accounts.open(PlayActivity::class.java, PlayActivity.getIntent(app, url))
        assertEquals(url, shadowOf(webViewIn(play.window.decorView)!!).lastLoadedUrl)
    }

    /** The address the WebViewActivity started from [from] loads, after checking the host answers it with [title]. */
    private fun policyPage(from: android.app.Activity, title: String): String {
        // The WebViewActivity comes from the caller's next started intent, so each call consumes
        // one intent.
        val url = shadowOf(Accounts.started<WebViewActivity>(from).findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // toASCIIString percent-encodes non-ASCII characters, such as the appName query value,
        // before URL opens the connection.
        val page = URL(URI(url).toASCIIString()).openConnection() as HttpURLConnection
        // The URL is the failure message, so a wrong status names the page.
        assertEquals(url, 200, page.responseCode)
        val html = page.inputStream.reader().readText()
        assertTrue(html, "<title>$title</title>" in html && "出国翻译" in html)
        return url
    }

    @Test
    fun webViewShowsPolicyPagesFromTheLinks() {
        // Every policy page is expected under this folder on pay_host, named after the app's
        // package.
        val base = SPUtil.getInstance().getString("pay_host") + "/privacy_policy/aaa_jianbao/${app.packageName}/"
        val home = Accounts.myTab()
        listOf(R.id.privacy to "隐私政策", R.id.userProtocol to "用户协议", R.id.sdkList to "SDK列表", R.id.userInfoList to "个人信息列表")
            .forEach { (id, title) ->
                home.findViewById<View>(id).performClick()
                assertTrue(policyPage(home, title).startsWith(base))
            }
        val member = Accounts.open(OpenMemberActivity::class.java)
        shadowOf(member).clearNextStartedActivities() // logged out: it sends the user to LoginActivity
        tapLink(member.findViewById(R.id.auto_pay_protocol), 0)
        assertTrue(policyPage(member, "自动续费协议").startsWith(base + "pay_protocol.html?appName=出国翻译"))
        val splash = Accounts.open(SplashActivity::class.java)
        // The splash shows this dialog on start. Its text holds two links: index 0 leads to the
        // user agreement and index 1 to the privacy policy.
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        tapLink(dialog.findViewById(R.id.agreementText), 0)
        val url = policyPage(splash, "用户协议")
        assertTrue(url, url.startsWith(base + "user_agreement.html?appName=出国翻译"))
        tapLink(dialog.findViewById(R.id.agreementText), 1)
        assertTrue(policyPage(splash, "隐私政策").startsWith(base + "privacy_policy.html"))
    }
}
