/*
 * Shows the TranslationBean list carried in the launching Intent in a vertical RecyclerView, along
 * with its source and target language codes. The edit button passes the same list and codes to
 * EditTextActivity. When that screen returns RESULT_OK, this page finishes, because
 * EditTextActivity has already opened a new ContrastActivity with the rebuilt list. Build launch
 * intents with getIntent so the extra keys match the lazy readers below.
 */
package com.ixravo.fanyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.adapter.ContrastAdapter
import com.ixravo.fanyi.bean.TranslationBean
import com.renlalio.baselibrary.ui.StateActivity

/**
 * 原文和译文的对照页面
 */
class ContrastActivity : StateActivity(R.layout.activity_contrast) {

    /**
     * Falls back to "zh" and "en" when the extras are absent.
     */
    private val fromLanguage: String by lazy { intent?.getStringExtra(FROM_LANGUAGE_CODE) ?: "zh" }
    private val toLanguage: String by lazy { intent?.getStringExtra(TO_LANGUAGE_CODE) ?: "en" }
    /**
     * The array extra comes back typed as Parcelable, so filterIsInstance keeps only
     * TranslationBean items; a missing extra gives an empty list.
     */
    private val listData: List<TranslationBean> by lazy {
        intent?.getParcelableArrayExtra(DATA_KEY)?.toList()?.filterIsInstance<TranslationBean>()
            ?: emptyList()
    }
    /**
     * Built on first access in onCreate and never rebuilt, so the shown list stays fixed for this
     * page's lifetime.
     */
    private val adapter: ContrastAdapter by lazy { ContrastAdapter(listData) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.editArticle).setOnClickListener {
            // Request code 11 is not checked in onActivityResult, which reacts to resultCode
            // alone.
            startActivityForResult(
                EditTextActivity.getIntent(
                    this,
                    listData,
                    fromLanguage,
                    toLanguage
                ), 11
            )
        }

        findViewById<RecyclerView>(R.id.translateContent).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.translateContent).adapter = adapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as closing the editor without changes, leaves this page as it
        // was.
        if (resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // HomeActivity.stopSpeak is called every time this page is destroyed.
        HomeActivity.stopSpeak()
    }

    companion object {
        private const val DATA_KEY = "data_k"
        private const val FROM_LANGUAGE_CODE = "from"
        private const val TO_LANGUAGE_CODE = "to"

        fun getIntent(
            context: Context,
            data: List<TranslationBean>,
            fromLanguage: String,
            toLanguage: String
        ): Intent {
            return Intent(context, ContrastActivity::class.java).apply {
                // The list is stored as an array because the extra is a Parcelable array; listData
                // reads it back under the same key.
                putExtra(DATA_KEY, data.toTypedArray())
                putExtra(FROM_LANGUAGE_CODE, fromLanguage)
                putExtra(TO_LANGUAGE_CODE, toLanguage)
            }
        }
    }

}
