/*
 * Lets the user edit the source lines as plain text, one line per bean, and then rebuilds the
 * list. A line whose text matches an existing bean's fromText reuses that bean. Every other line
 * goes to BaiduApi.translation. Each callback, on success or failure, removes its entry from
 * changeList and calls comAction. Only when changeList is empty does comAction open a new
 * ContrastActivity with the rebuilt list, set RESULT_OK so the calling ContrastActivity finishes,
 * and close this page.
 */
package com.ixravo.fanyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.TranslationBean
import com.ixravo.fanyi.net.BaiduApi
import com.renlalio.baselibrary.ui.StateActivity

class EditTextActivity : StateActivity(R.layout.activity_edit_text) {

    private val fromLanguage: String by lazy { intent?.getStringExtra(FROM_LANGUAGE_CODE) ?: "zh" }
    private val toLanguage: String by lazy { intent?.getStringExtra(TO_LANGUAGE_CODE) ?: "en" }
    private val listData: List<TranslationBean> by lazy {
        intent?.getParcelableArrayExtra(DATA_KEY)?.toList()?.filterIsInstance<TranslationBean>()
            ?: emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Writes each fromText followed by a newline, so beans "a" and "b" give "a\nb\n".
        findViewById<EditText>(R.id.editText).setText(StringBuilder().apply { listData.forEach { append("${it.fromText}\n") } }.toString())
        findViewById<TextView>(R.id.editArticle).setOnClickListener { confirmOk() }
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
    }

    private fun confirmOk() {
        // Splitting "a\n\nb\n" gives ["a", "", "b", ""], and the filter leaves ["a", "b"]. Lines
        // holding only spaces are kept.
        val list = findViewById<EditText>(R.id.editText).text.toString().split("\n").filter { it.isNotEmpty() }.toTypedArray()
        // These placeholders have an empty translation and are replaced below by a reused or newly
        // translated bean.
        val beans =
            Array(list.size) { TranslationBean(list[it], "", fromLanguage, toLanguage) }
        // 已有译文的行直接复用，其余行记录下来重新翻译
        val changeList = arrayListOf<Pair<Int, String>>()
        // firstOrNull takes the first bean with equal fromText, so duplicate lines reuse the same
        // bean.
        list.forEachIndexed { index, s ->
            listData.firstOrNull() { s == it.fromText }.let {
                if (it != null) beans[index] = it else changeList.add(Pair(index, s))
            }
        }
        // Does nothing while any line is still pending, so only the last callback to run opens the
        // new page.
        val comAction = {
            if (changeList.isEmpty()) {
                startActivity(ContrastActivity.getIntent(this, beans.toList(), fromLanguage, toLanguage))
                setResult(RESULT_OK)
                finish()
            }
        }

        // With the same lines in the same order, or empty text, this page closes without RESULT_OK,
        // so the caller stays as it was. Lines only deleted or moved need no translation.
        if (beans.isEmpty() || beans.toList() == listData) finish() else if (changeList.isEmpty()) comAction() else {
            // Loops over a copy because the callbacks remove entries from changeList itself.
            changeList.toList().forEach { pair ->
                BaiduApi.translation(
                    pair.second, fromLanguage, toLanguage,
                    { srcText, translateText ->
                        changeList.remove(pair)
                        // Uses the first element of each returned list, or "" when that list is
                        // empty.
                        beans[pair.first] = TranslationBean(
                            srcText.firstOrNull() ?: "", translateText.firstOrNull() ?: "",
                            fromLanguage, toLanguage
                        )
                        comAction()
                    },
                    {
                        // On failure, the line keeps its placeholder bean with an empty
                        // translation.
                        changeList.remove(pair)
                        comAction()
                    }
                )
            }
        }

    }

    companion object {
        /**
         * These keys and the defaults match ContrastActivity, so the same list and language codes
         * pass between the two pages.
         */
        private const val DATA_KEY = "data_k"
        private const val FROM_LANGUAGE_CODE = "from"
        private const val TO_LANGUAGE_CODE = "to"

        fun getIntent(
            context: Context,
            data: List<TranslationBean>,
            fromLanguage: String,
            toLanguage: String
        ): Intent {
            return Intent(context, EditTextActivity::class.java).apply {
                putExtra(DATA_KEY, data.toTypedArray())
                putExtra(FROM_LANGUAGE_CODE, fromLanguage)
                putExtra(TO_LANGUAGE_CODE, toLanguage)
            }
        }
    }
}
