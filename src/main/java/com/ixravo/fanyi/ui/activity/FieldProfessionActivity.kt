/*
 * Landing screen for one professional field that shows its label, the current translation
 * direction and a list of common phrase pairs, then hands off to the text-entry screen. The field
 * comes from the extra set by getIntent, while the language pair starts at zh→en and changes only
 * through the swap button. initCommonlyLanguage adds one inflated row per pair to commonlyView,
 * and each row can speak its second string through HomeActivity's speech helpers, which onDestroy
 * stops.
 */
package com.ixravo.fanyi.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.FieldCommonly
import com.ixravo.fanyi.res.FieldProfession
import com.ixravo.fanyi.res.FieldProfessionLanguage
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_profession_field.*

class FieldProfessionActivity : StateActivity(R.layout.activity_profession_field) {

    companion object {
        private const val FIELD_KEY = "field_k"

        fun getIntent(context: Context?, field: FieldProfession): Intent {
            val intent = Intent(context, FieldProfessionActivity::class.java)
            intent.putExtra(FIELD_KEY, field)
            return intent
        }
    }

    private val fieldProfession by lazy {
        intent?.getSerializableExtra(FIELD_KEY) as? FieldProfession
            ?: FieldProfession.electronics
    }

    // Not read from the intent, so each new instance of this screen starts at zh→en.
    private var currentFromLanguage = FieldProfessionLanguage.zh
    private var currentToLanguage = FieldProfessionLanguage.en

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCommonlyLanguage()
        updateLanguage()
        goBack.setOnClickListener {
            finish()
        }
        fieldProfessionText.setText(fieldProfession.label)
        swopLanguage.setOnClickListener {
            // Same rule as the text-entry screen: only finance and medicine can swap.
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
        // The current direction, including any swap, is passed on so the next screen opens with
        // the same pair.
        editBtn.setOnClickListener {
            startActivity(
                FieldProTrTranslationActivity.getIntent(
                    this,
                    fieldProfession,
                    currentFromLanguage,
                    currentToLanguage
                )
            )
        }
    }

    private fun updateLanguage() {
        currentFromCountryIcon.setImageResource(currentFromLanguage.icon)
        currentFromCountryLabel.text = currentFromLanguage.label
        currentToCountryIcon.setImageResource(currentToLanguage.icon)
        currentToCountryLabel.text = currentToLanguage.label
    }

    private fun initCommonlyLanguage() {
        val languages = FieldCommonly.getCommonlyLanguage(fieldProfession)
        for (pair in languages) {

            val view = LayoutInflater.from(this).inflate(
                R.layout.item_field_profession, commonlyView, false
            )

            view.findViewById<TextView>(R.id.zhText1).text = pair.first
            view.findViewById<TextView>(R.id.enText1).text = pair.second

            val speakButton = view.findViewById<View>(R.id.enTTS1)

            // Visibility is decided once per row from the target language at build time; INVISIBLE
            // keeps the button's layout space.
            if (!HomeActivity.isSupportSpeak(currentToLanguage.code)) {
                speakButton.visibility = View.INVISIBLE
            }
            speakButton.setOnClickListener { clickedView ->

                val drawable = (clickedView as? ImageView)?.drawable as? AnimationDrawable

                HomeActivity.speakText(
                    pair.second,
                    {
                        drawable?.start()
                    }, {
                        drawable?.stop()
                        // Rewinds to the first frame after stopping; the frame count check avoids
                        // selecting a frame in an empty animation.
                        if (null != drawable && drawable.numberOfFrames > 0) {
                            drawable.selectDrawable(0)
                        }
                    }
                )
            }
            view.setOnClickListener {

            }
            commonlyView.addView(view)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any row's speech so it does not outlive the screen.
        HomeActivity.stopSpeak()
    }

}
