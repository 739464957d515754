/*
 * Screen for general text translation: it holds a source and a target GTLanguage, lets the user
 * pick them from two bottom-sheet grids or swap them, and sends the EditText content to
 * BaiduApi.translation, opening TranslationResultActivity with the paired results. Voice input
 * goes through VoiceTranslationActivity.startRecognize and appends recognized text to the same
 * EditText while a non-cancelable dialog plays an animation. The two current-language fields are
 * the shared state. onCreate, the swap button and the dialogs' click handlers write them, and each
 * write is followed by updateLanguage to refresh the header. Callers build the start Intent
 * through getIntent, whose extras onCreate reads back.
 */
package com.ixravo.fanyi.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.gridlayout.widget.GridLayout
import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.TranslationBean
import com.ixravo.fanyi.net.BaiduApi
import com.ixravo.fanyi.res.GTLanguage
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.requestPermission
import com.renlalio.baselibrary.utils.toast

class GeneralTranslationActivity :
    StateActivity(R.layout.activity_field_pro_translation) {
    /**
     * The extra keys are private, so getIntent is the only way to build an Intent whose extras
     * onCreate understands; it defaults to zh to en with no voice start.
     */
    companion object {
        private const val FROM_LANGUAGE = "from_k"
        private const val TO_LANGUAGE = "to_k"
        private const val IS_SPEAK = "is_speak"
        fun getIntent(
            context: Context?,
            from: GTLanguage = GTLanguage.zh,
            to: GTLanguage = GTLanguage.en,
            isSpeak: Boolean = false
        ): Intent {
            return Intent(context, GeneralTranslationActivity::class.java).apply {
                // GTLanguage is an enum, so it travels through the Serializable overload and comes
                // back through getSerializableExtra.
                putExtra(FROM_LANGUAGE, from)
                putExtra(TO_LANGUAGE, to)
                putExtra(IS_SPEAK, isSpeak)
            }
        }
    }

    /**
     * Shared selection state read by the dialogs, the translation call and voice input; these
     * initial values are replaced in onCreate from the extras.
     */
    internal var currentFromLanguage: GTLanguage = GTLanguage.zh
    internal var currentToLanguage: GTLanguage = GTLanguage.en

    /**
     * Built lazily on the first tap of the source picker, so the initial highlight and
     * current-country label follow currentFromLanguage at that moment; after that the click
     * handler keeps them in step. It lists every GTLanguage, including auto.
     */
    private val fromLanguageDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val content: ViewGroup? = findViewById(R.id.dialogContent)
            val childView = LayoutInflater.from(content?.context)
                .inflate(R.layout.content_general_language, content, false) as? ViewGroup
            for (index in 0 until GTLanguage.values().size) {
                val language = GTLanguage.values()[index]
                // size is the child count before this item is added, which is its index in the
                // grid. Odd indexes get the start margin and indexes from 2 on get a top margin.
                // For example, the fourth item has size 3 and gets both: at a density of 2.0 that
                // is 26 px start and 16 px top.
                val size = childView?.childCount ?: 0
                val item = LayoutInflater.from(content?.context).inflate(
                    R.layout.item_language_choose, childView, false
                )
                item?.findViewById<ImageView?>(R.id.nationalFlag)?.setImageResource(language.icon)
                item?.findViewById<TextView>(R.id.language)?.text = language.countryName
                val layoutParams = item?.layoutParams as? GridLayout.LayoutParams
                // Items in the second column get a start margin
                if (size % 2 == 1 && layoutParams != null) {
                    layoutParams.marginStart = ((resources?.displayMetrics?.density
                        ?: 0.0f) * 13).toInt()
                }
                //MarginTop
                if (size >= 2 && layoutParams != null) {
                    layoutParams.topMargin = ((resources?.displayMetrics?.density
                        ?: 0.0f) * 8).toInt()
                }
                item?.layoutParams = layoutParams
                if (currentFromLanguage == language) {
                    findViewById<TextView>(R.id.currentCountry)?.text = language.countryName
                    item?.isSelected = true
                }
                // Single selection: clears isSelected on every grid child, marks the tapped item,
                // then stores the language and refreshes the header; the sheet stays open until
                // chooserClose is tapped.
                item?.setOnClickListener {
                    val childCount = childView?.childCount ?: 0
                    for (childIndex in 0 until childCount) {
                        val v = childView?.get(childIndex)
                        if (v?.isSelected == true) {
                            v.isSelected = false
                        }
                    }
                    it?.isSelected = true
                    currentFromLanguage = language
                    findViewById<TextView>(R.id.currentCountry)?.text = language.countryName
                    updateLanguage()
                }
                childView?.addView(item)
            }
            content?.addView(childView)
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Same construction as the source picker, but it tracks currentToLanguage and leaves out auto,
     * so the target can never be auto-detection.
     */
    private val toLanguageDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val content: ViewGroup? = findViewById(R.id.dialogContent)
            val childView = LayoutInflater.from(content?.context)
                .inflate(R.layout.content_general_language, content, false) as? ViewGroup
            for (index in 0 until GTLanguage.values().size) {
                val language = GTLanguage.values()[index]
                // Skipping auto leaves no gap in the margin pattern, because size comes from the
                // child count, not from index.
                if (language == GTLanguage.auto) continue
                val size = childView?.childCount ?: 0
                val item = LayoutInflater.from(content?.context).inflate(
                    R.layout.item_language_choose, childView, false
                )
                item?.findViewById<ImageView?>(R.id.nationalFlag)?.setImageResource(language.icon)
                item?.findViewById<TextView>(R.id.language)?.text = language.countryName
                val layoutParams = item?.layoutParams as? GridLayout.LayoutParams
                // Items in the second column get a start margin
                if (size % 2 == 1 && layoutParams != null) {
                    layoutParams.marginStart = ((resources?.displayMetrics?.density
                        ?: 0.0f) * 13).toInt()
                }
                //MarginTop
                if (size >= 2 && layoutParams != null) {
                    layoutParams.topMargin = ((resources?.displayMetrics?.density
                        ?: 0.0f) * 8).toInt()
                }
                item?.layoutParams = layoutParams
                if (currentToLanguage == language) {
                    findViewById<TextView>(R.id.currentCountry)?.text = language.countryName
                    item?.isSelected = true
                }
                item?.setOnClickListener {
                    val childCount = childView?.childCount ?: 0
                    for (childIndex in 0 until childCount) {
                        val v = childView?.get(childIndex)
                        if (v?.isSelected == true) {
                            v.isSelected = false
                        }
                    }
                    it?.isSelected = true
                    findViewById<TextView>(R.id.currentCountry)?.text = language.countryName
                    currentToLanguage = language
                    updateLanguage()
                }
                childView?.addView(item)
            }
            content?.addView(childView)
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }
    /**
     * Anonymous subclass so that the speakAnimation background, when it is an AnimationDrawable,
     * runs only while the dialog is visible: it starts after super.show() has attached the view
     * and stops before super.dismiss().
     */
    private val speakDialog by lazy {
        object : BottomSheetDialog(this) {
            override fun show() {
                super.show()
                val drawable = findViewById<View>(R.id.speakAnimation)?.background
                if (drawable is AnimationDrawable) {
                    drawable.start()
                }
            }

            override fun dismiss() {
                val drawable = findViewById<View>(R.id.speakAnimation)?.background
                if (drawable is AnimationDrawable) {
                    drawable.stop()
                }
                super.dismiss()
            }
        }.apply {
            setContentView(R.layout.dialog_speak_gt)
            // Not cancelable, so back presses and outside taps cannot close it; only the stop and
            // cancel buttons do, and each calls the recognizer client before dismissing.
            setCancelable(false)
            findViewById<View>(R.id.stopRecognize)?.setOnClickListener {
                VoiceTranslationActivity.client.stopRecognize()
                dismiss()
            }
            findViewById<View>(R.id.cancelVoice)?.setOnClickListener {
                VoiceTranslationActivity.client.cancelRecognize()
                dismiss()
            }
        }
    }
    /**
     * Holds the recognition failure text; the same instance is reused for every failure and hidden
     * again by voiceSpeakInput.
     */
    private val tipDialog by lazy {
        Dialog(this).apply {
            setContentView(R.layout.dialog_not_voice)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras, or extras that are not a GTLanguage, fall back to zh and en, the same
        // defaults as getIntent.
        currentFromLanguage =
            intent?.getSerializableExtra(FROM_LANGUAGE) as? GTLanguage ?: GTLanguage.zh
        currentToLanguage = intent?.getSerializableExtra(TO_LANGUAGE) as? GTLanguage ?: GTLanguage.en
        updateLanguage()
        // Runs after both languages are resolved, because voiceSpeakInput recognizes in
        // currentFromLanguage.
        if (intent?.getBooleanExtra(IS_SPEAK, false) == true) {
            voiceSpeakInput()
        }
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.swopLanguage).setOnClickListener {
            // Blocked when the source is auto, because the target picker never offers auto and a
            // swap would make it the target.
            if (currentFromLanguage == GTLanguage.auto) {
                toast(this, "目标语言不支持自动识别")
            } else {
                val temp = currentFromLanguage
                currentFromLanguage = currentToLanguage
                currentToLanguage = temp
                updateLanguage()
            }
        }
        findViewById<TextView>(R.id.startTranslation).setOnClickListener {
            val inputContent = findViewById<EditText>(R.id.inputText).text.toString()
            // Empty input shows a toast instead of calling the API.
            if (inputContent.isNotEmpty()) {
                BaiduApi.translation(inputContent,
                    currentFromLanguage.language,
                    currentToLanguage.language,
                    successCall = { src, target ->
                        val list = ArrayList<TranslationBean>()
                        for (index in 0 until minOf(src.size, target.size)) {
                            // Pairs source and translated segments by index and drops any extras
                            // on the longer list: 3 sources with 2 targets give 2 beans. Each bean
                            // records the language codes held when the callback runs.
                            list.add(
                                TranslationBean(
                                    src[index],
                                    target[index],
                                    currentFromLanguage.language,
                                    currentToLanguage.language
                                )
                            )
                        }
                        startActivity(
                            TranslationResultActivity.getIntent(
                                this,
                                inputContent,
                                list
                            )
                        )
                    },
                    failCall = { m ->
                        toast(this, m)
                    })
            } else {
                toast(this, "请输入需要翻译的内容")
            }
        }
        findViewById<LinearLayout>(R.id.fromLanguage).setOnClickListener {
            // The isShowing check keeps repeated taps from showing an already visible sheet again.
            if (fromLanguageDialog.isShowing.not()) {
                fromLanguageDialog.show()
            }
        }
        findViewById<LinearLayout>(R.id.toLanguage).setOnClickListener {
            if (toLanguageDialog.isShowing.not()) {
                toLanguageDialog.show()
            }
        }
        findViewById<ImageView>(R.id.voiceInput).setOnClickListener {
            // voiceSpeakInput runs only when requestPermission returns true; the request code 0
            // and the rationale text are passed to the base-library helper.
            if (requestPermission(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    0,
                    "使用该功能需要您授予应用录音权限，立刻授权？"
                )
            ) {
                voiceSpeakInput()
            }
        }
    }

    /**
     * Asks startRecognize to listen in the source language, and its Boolean result decides between
     * showing speakDialog and a toast. Recognized text is appended on a new line, so existing
     * input "hello" plus the result "world" becomes "hello\nworld", while empty input takes the
     * result as is.
     */
    private fun voiceSpeakInput() {
        if (VoiceTranslationActivity.startRecognize(currentFromLanguage.language, { asrResult ->
                val originalText = findViewById<EditText>(R.id.inputText)?.text?.toString()
                findViewById<EditText>(R.id.inputText)?.setText(
                    if (originalText.isNullOrEmpty().not()) {
                        "$originalText\n" + asrResult
                    } else {
                        asrResult
                    }
                )

            }) { failMsg ->
            if (isFinishing) return@startRecognize
            // Failures are ignored once the activity is finishing. Otherwise the message goes into
            // tipDialog, which hides itself 2000 ms later on the main handler if it is still
            // showing.
            tipDialog.apply {
                findViewById<TextView>(R.id.tipFail).text = failMsg
                show()
                BaseConstant.mainHandler.postDelayed({
                    if (isShowing) {
                        dismiss()
                    }
                }, 2000L)
            }
        }
        ) {
            // The label is set before every show, so it always names the current source language
            // even though the dialog is built only once.
            speakDialog.findViewById<TextView>(R.id.languageType)?.text =
                "请说" + currentFromLanguage.countryName
            speakDialog.show()
        } else {
            // auto gets its own message, which adds a hint to pick a concrete language.
            when (currentFromLanguage) {
                GTLanguage.auto -> {
                    toast(this, "暂不支持${currentFromLanguage.countryName}语音输入,请选择中文")
                }
                else -> {
                    toast(this, "暂不支持${currentFromLanguage.countryName}语音输入")
                }
            }
        }
    }

    /**
     * Refreshes the header icon and label for both languages. It is called after every write to
     * either field, so the header matches the current state.
     */
    private fun updateLanguage() {
        findViewById<ImageView>(R.id.currentFromCountryIcon).setImageResource(currentFromLanguage.icon)
        findViewById<TextView>(R.id.currentFromCountryLabel).text =
            currentFromLanguage.countryName
        findViewById<ImageView>(R.id.currentToCountryIcon).setImageResource(currentToLanguage.icon)
        findViewById<TextView>(R.id.currentToCountryLabel).text = currentToLanguage.countryName
    }
}
