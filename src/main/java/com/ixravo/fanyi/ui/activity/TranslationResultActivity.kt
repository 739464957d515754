/*
 * Shows the translation results passed in through getIntent: the key text goes to a header, and
 * the TranslationBean list goes to a RecyclerView through ContrastAdapter. The adapter's report
 * action opens a report dialog. Closing the screen stops the shared speech synthesizer in
 * HomeActivity.
 */
package com.ixravo.fanyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixravo.fanyi.R
import com.ixravo.fanyi.adapter.ContrastAdapter
import com.ixravo.fanyi.bean.TranslationBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.createDialog
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_translation_result.*

class TranslationResultActivity : StateActivity(R.layout.activity_translation_result) {
    // Reads the parcelable array put by getIntent and keeps only TranslationBean elements. It
    // falls back to an empty list when the intent or the extra is missing.
    private val listData: List<TranslationBean> by lazy {
        this.intent?.getParcelableArrayExtra(DATA_KEY)?.toList()?.filterIsInstance(TranslationBean::class.java) ?: emptyList()
    }

    private val keyText: String by lazy {
        this.intent?.getStringExtra(KEY_TEXT_K) ?: ""
    }

    private val adapter by lazy {
        ContrastAdapter(listData)
    }

    private val loadingDialog by lazy {
        LoadingDialog(this).apply {
            setTitleText("提交中...")
        }
    }

    // Built on the first report action; the cancel button only dismisses it.
    private val reportDialog by lazy {
        createDialog(this, R.layout.dialog_report).apply {
            window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
            val cancel = findViewById<View>(R.id.cancelReport)
            cancel.setOnClickListener {
                dismiss()
            }
            val editText = findViewById<EditText>(R.id.reportText)
            val sure = findViewById<View>(R.id.sureReport)
            // The dialog closes first. Empty input only shows a hint; otherwise the loading dialog
            // shows for 500 ms on the main looper, then a success toast appears and the loading
            // dialog is dismissed.
            sure.setOnClickListener {
                dismiss()
                if (editText.text.toString().isEmpty()) {
                    toast("请输入举报内容")
                    return@setOnClickListener
                }
                loadingDialog.show()
                Handler(Looper.getMainLooper()).postDelayed({
                    toast("提交成功")
                    loadingDialog.dismiss()
                }, 500)
            }
        }
    }

    companion object {
        private const val DATA_KEY = "data_k"
        private const val KEY_TEXT_K = "key_text_k"
        /**
         * The extra keys set here must match the ones read by listData and keyText.
         */
        fun getIntent(context: Context, keyText: String, data: List<TranslationBean>): Intent {
            return Intent(context, TranslationResultActivity::class.java).apply {
                putExtra(DATA_KEY, data.toTypedArray())
                putExtra(KEY_TEXT_K, keyText)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goBack.setOnClickListener {
            finish()
        }
        textKey.text = keyText
        translateResult.layoutManager = LinearLayoutManager(this)
        translateResult.adapter = adapter
        adapter.reportAction = {
            reportDialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // If no speech was ever started, this access also builds the synthesizer before stopping
        // it.
        HomeActivity.stopSpeak()
    }
}
