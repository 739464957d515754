// Stand-in for the AgentWeb library (com.just.agentweb), with only the members the app calls:
// AgentWeb.with(activity).setAgentWebParent(parent, layoutParams).useDefaultIndicator()
// .createAgentWeb().ready().go(url) puts an android.webkit.WebView (JavaScript and DOM storage on,
// links opened in the same view, a thin progress bar as the default indicator) into the given
// parent and loads the page there; webLifeCycle passes resume, pause and destroy on to that WebView.
package com.just.agentweb

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(
    private val parent: ViewGroup,
    private val layoutParams: ViewGroup.LayoutParams,
    private val frame: FrameLayout,
    private val webView: WebView
) {

    val webLifeCycle: WebLifeCycle = WebLifeCycle(webView, frame)

    internal fun ready() {
        if (frame.parent == null) parent.addView(frame, layoutParams)
    }

    internal fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): AgentBuilder = AgentBuilder(activity)
    }

    class AgentBuilder internal constructor(private val activity: Activity) {
        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): IndicatorBuilder =
            IndicatorBuilder(activity, parent, layoutParams)
    }

    class IndicatorBuilder internal constructor(
        private val activity: Activity,
        private val parent: ViewGroup,
        private val layoutParams: ViewGroup.LayoutParams
    ) {
        fun useDefaultIndicator(): CommonBuilder = CommonBuilder(activity, parent, layoutParams)
    }

    class CommonBuilder internal constructor(
        private val activity: Activity,
        private val parent: ViewGroup,
        private val layoutParams: ViewGroup.LayoutParams
    ) {
        fun createAgentWeb(): PreAgentWeb {
            val frame = FrameLayout(activity)
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // A bare WebViewClient keeps every link inside this WebView, whatever its scheme,
            // whereas AgentWeb's own default client can hand links such as tel: or intent: to
            // other apps.
            webView.webViewClient = WebViewClient()
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            val indicator = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
            indicator.max = 100
            frame.addView(indicator, FrameLayout.LayoutParams(-1, (3 * activity.resources.displayMetrics.density).toInt()))
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    indicator.progress = newProgress
                    indicator.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                }
            }
            return PreAgentWeb(AgentWeb(parent, layoutParams, frame, webView))
        }
    }
}

class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
    private var isReady = false

    fun ready(): PreAgentWeb {
        if (!isReady) {
            agentWeb.ready()
            isReady = true
        }
        return this
    }

    fun go(url: String): AgentWeb {
        ready()
        agentWeb.loadUrl(url)
        return agentWeb
    }
}

class WebLifeCycle internal constructor(private val webView: WebView, private val frame: FrameLayout) {
    fun onResume() {
        webView.onResume()
        webView.resumeTimers()
    }

    fun onPause() {
        webView.onPause()
        webView.pauseTimers()
    }

    fun onDestroy() {
        webView.stopLoading()
        (frame.parent as? ViewGroup)?.removeView(frame)
        frame.removeView(webView)
        webView.destroy()
    }
}
