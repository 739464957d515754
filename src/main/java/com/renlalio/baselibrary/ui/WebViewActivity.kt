/*
 * Shows one web page in a WebView. The companion builds intents that carry a url under URL_KEY,
 * and the policy helpers build that url from the stored pay host before starting this screen.
 * onCreate loads the url and sets the title bar from the page title, while back, pause, resume and
 * destroy are passed on to the WebView.
 */
package com.renlalio.baselibrary.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.widget.ActionBar

/**
 * Shows the page at the url it is started with: the policy pages and the pay protocol.
 */
class WebViewActivity : AppCompatActivity(R.layout.activity_web_view) {

    companion object {

        private const val URL_KEY = "url_key"

        /**
         * Every helper below uses this intent, and other callers can pass any url they want shown.
         */
        fun getIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(URL_KEY, url)
            return intent
        }

        /**
         * The policy pages sit beside pay_protocol.html: same host and path, other page names.
         */
        private fun pageUrl(context: Context, page: String): String =
            SPUtil.getInstance().getString("pay_host", "https://test.payhost.example") + "/privacy_policy/aaa_jianbao/${context.packageName}/$page?appName=${BaseConstant.appName}&companyName=示例科技有限公司&email=contact@mail.example"

        //隐私政策
        fun goToPrivacyPolicy(context: Context) {
            // For example, a package com.app.demo gives
            // <pay_host>/privacy_policy/aaa_jianbao/com.app.demo/privacy_policy.html, with appName
            // read from BaseConstant, so BaseApplication must already have filled it.
            context.startActivity(getIntent(context, pageUrl(context, "privacy_policy.html")))
        }

        //用户协议
        fun gotoUserAgreement(context: Context) {
            context.startActivity(getIntent(context, pageUrl(context, "user_agreement.html")))
        }

        //SDK列表
        fun gotoSDKList(context: Context) {
            context.startActivity(getIntent(context, pageUrl(context, "sdk_list.html")))
        }

        //个人信息列表
        fun gotoUserInfoList(context: Context) {
            context.startActivity(getIntent(context, pageUrl(context, "user_info_list.html")))
        }

        //自动续费协议
        fun gotoPayProtocol(context: Context) {
            context.startActivity(getIntent(context, pageUrl(context, "pay_protocol.html")))
        }
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = findViewById(R.id.webView)
        // JavaScript is enabled so the loaded pages can run their scripts.
        webView.settings.javaScriptEnabled = true
        // Links open inside this screen, not in a browser.
        webView.webViewClient = WebViewClient()
        // The bar shows the page's own title.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // A page without a title leaves the bar empty.
                findViewById<ActionBar>(R.id.webTitleBar).setTitleContent(title ?: "")
            }
        }
        webView.loadUrl(intent.getStringExtra(URL_KEY) ?: "")
    }

    /**
     * Back first walks the page history and only leaves the screen from the first page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The WebView follows the activity's resume and pause, so its page work is paused while the
     * screen is hidden.
     */
    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    /**
     * The WebView is destroyed here to release its resources, and it is not used after this.
     */
    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
