/*
 * Shows one string passed through the intent across the whole screen and closes when the text is
 * tapped.
 */
package com.ixravo.fanyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import com.ixravo.fanyi.R
import kotlinx.android.synthetic.main.activity_fullscreen_text.*

class FullScreenTextActivity : AppCompatActivity(R.layout.activity_fullscreen_text) {

    companion object {
        private const val TEXT_KEY = "text_k"
        /**
         * Returns null rather than an intent when there is no context, so callers must handle a
         * null result.
         */
        fun getIntent(context: Context?, text: String): Intent? {
            if (null == context) {
                return null
            }
            val intent = Intent(context, FullScreenTextActivity::class.java)
            intent.putExtra(TEXT_KEY, text)
            return intent
        }
    }
    private val text by lazy {
        intent?.getStringExtra(TEXT_KEY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fixed placeholder is shown when the extra is missing.
        textContent.text = text?:"示例文字"
        textContent.setOnClickListener {
            finish()
        }
    }
}
