/*
 * Takes typed text, sends it for a field-specific translation between two languages, and opens a
 * result screen with the paired segments. getIntent packs the field and both languages as
 * serializable extras, and onCreate reads them back, falling back to zh→en. The swap handler and
 * the translate handler share the two language fields, and updateLanguage must run after any
 * change so the header matches what is sent. Results come back through the success and failure
 * callbacks given to BaiduApi.fieldTranslate.
 */
package com.ixravo.fanyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixravo.fanyi.R
import com.ixravo.fanyi.net.BaiduApi
import com.ixravo.fanyi.res.FieldProfession
import com.ixravo.fanyi.res.FieldProfessionLanguage
import com.ixravo.fanyi.bean.TranslationBean
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_field_pro_translation.*
import kotlin.math.min

class FieldProTrTranslationActivity :
    StateActivity(R.layout.activity_field_pro_translation) {

    companion object {
        /**
         * Keys must match between getIntent and the reads below, or the reads silently fall back
         * to defaults.
         */
        private const val FIELD_KEY = "field_k"
        private const val FROM_LANGUAGE = "from_k"
        private const val TO_LANGUAGE = "to_k"
        fun getIntent(
            context: Context?,
            field: FieldProfession,
            from: FieldProfessionLanguage,
            to: FieldProfessionLanguage
        ): Intent {
            val intent = Intent(context, FieldProTrTranslationActivity::class.java)
            intent.putExtra(FIELD_KEY, field)
            intent.putExtra(FROM_LANGUAGE, from)
            intent.putExtra(TO_LANGUAGE, to)
            return intent
        }
    }

    /**
     * Resolved on first access; a missing or wrongly typed extra yields electronics, which cannot
     * swap direction.
     */
    private val fieldProfession by lazy {
        intent?.getSerializableExtra(FIELD_KEY) as? FieldProfession
            ?: FieldProfession.electronics
    }

    var currentFromLanguage = FieldProfessionLanguage.zh
    var currentToLanguage = FieldProfessionLanguage.en

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned here rather than lazily because the swap handler reassigns these fields.
        currentFromLanguage = intent?.getSerializableExtra(FROM_LANGUAGE) as? FieldProfessionLanguage
            ?: FieldProfessionLanguage.zh
        currentToLanguage = intent?.getSerializableExtra(TO_LANGUAGE) as? FieldProfessionLanguage
            ?: FieldProfessionLanguage.en
        updateLanguage()
        goBack.setOnClickListener {
            finish()
        }
        // Only finance and medicine may reverse the direction; any other field shows a
        // not-supported toast and keeps the pair.
        swopLanguage.setOnClickListener {
            when (fieldProfession) {
                in arrayOf(FieldProfession.finance, FieldProfession.medicine) -> {
                    val temp = currentFromLanguage
                    currentFromLanguage = currentToLanguage
                    currentToLanguage = temp
                    updateLanguage()
                }
                else -> {
                    toast("暂不支持")
                }
            }
        }
        startTranslation.setOnClickListener {
            val content = inputText.text.toString()
            // Empty input never reaches the network, though whitespace-only input is still sent.
            if (content.isNotEmpty()) {
                BaiduApi.fieldTranslate(
                    content, currentFromLanguage, currentToLanguage, fieldProfession,
                    { src, to ->
                        val list = arrayListOf<TranslationBean>()
                        // Source and target segments are paired by index up to the shorter list,
                        // so 3 source and 2 target segments give 2 rows and drop the third source
                        // segment.
                        val length = min(src.size, to.size)
                        for (index in 0 until length) {
                            list.add(
                                TranslationBean(
                                    src[index], to[index],
                                    currentFromLanguage.code,
                                    currentToLanguage.code
                                )
                            )
                        }
                        val intent = TranslationResultActivity.getIntent(
                            this,
                            content, list
                        )
                        startActivity(intent)
                    },
                    { msg ->
                        toast(msg)
                    }
                )
            } else {
                toast("请输入需要翻译的内容")
            }
        }
    }

    /**
     * Nothing observes the language fields, so this is the only way the icons and labels change.
     */
    private fun updateLanguage() {
        currentFromCountryIcon.setImageResource(currentFromLanguage.icon)
        currentFromCountryLabel.text = currentFromLanguage.label
        currentToCountryIcon.setImageResource(currentToLanguage.icon)
        currentToCountryLabel.text = currentToLanguage.label
    }
}
