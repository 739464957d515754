/*
 * Shows a web page full-screen: onCreate reads a URL from the launching Intent, builds an AgentWeb
 * view that fills the activity's content area, and loads the page. The resume, pause and destroy
 * callbacks then forward to that view's web lifecycle. Callers build the Intent with getIntent so
 * that the extra key matches.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb

class PlayActivity : AppCompatActivity() {

    private var agentWeb: AgentWeb? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
       // Falls back to a fixed default address when the Intent carries no URL extra.
       val url = intent.getStringExtra(URL_KEY) ?: "http://www.baidu.com"
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<ViewGroup>(android.R.id.content), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun onResume() {
        super.onResume()
        // Forwarding keeps the web view paused and resumed with the activity; the ?. chain skips
        // it while agentWeb is still null.
        agentWeb?.webLifeCycle?.onResume()
    }

    override fun onPause() {
        super.onPause()
        agentWeb?.webLifeCycle?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    companion object {

        private const val URL_KEY = "url_key"

        fun getIntent(context: Context, url: String): Intent {
            val intent = Intent(context, PlayActivity::class.java)
            intent.putExtra(URL_KEY, url)
            return intent
        }
    }
}
