/*
 * Runs a two-way voice translation screen on one lazily built TransAsrClient held in the
 * companion, which the companion's startRecognize also lets other callers use for plain speech
 * recognition. Tapping the left or right voice button records which side is speaking, starts
 * recognition between the current from and to languages and shows SpeakDialog. The listener
 * installed in onCreate turns each final result into a list row and speaks the translation through
 * HomeActivity, or shows a tip that closes itself after two seconds. The static isVoiceIsActive
 * flag, true from onCreate until onDestroy, makes the companion's startRecognize refuse while this
 * screen exists. Bottom sheets pick the from and to languages, and setCurrentFrom and setCurrentTo
 * keep the state fields, labels and flag icons in step.
 */
package com.ixravo.fanyi.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.translate.asr.TransAsrClient
import com.baidu.translate.asr.TransAsrConfig
import com.baidu.translate.asr.data.Language
import com.ixravo.fanyi.R
import com.ixravo.fanyi.adapter.VoiceTranslationAdapter
import com.ixravo.fanyi.bean.VoiceTranslationBean
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.iLog

class VoiceTranslationActivity : StateActivity(R.layout.activity_voice_translation) {
    companion object {

        /**
         * Lives in the companion, so it is shared by every instance and every companion caller;
         * only onCreate and onDestroy write it, and startRecognize reads it to refuse while this
         * screen holds the client.
         */
        private var isVoiceIsActive = false

        /**
         * Pairs each language with its flag icon; setCurrentFrom and setCurrentTo search it
         * linearly, and a language with no entry leaves the previous icon in place.
         */
        private val languageToIcon = arrayOf(
            Language.Chinese to R.mipmap.ic_country_1,
            Language.English to R.mipmap.ic_country_2,
            Language.Cantonese to R.mipmap.ic_zh_yue,
            Language.Japanese to R.mipmap.ic_country_3,
            Language.Korean to R.mipmap.ic_country_4,
            Language.French to R.mipmap.ic_country_5,
            Language.German to R.mipmap.ic_country_6,
            Language.Spanish to R.mipmap.ic_country_7,
            Language.Thai to R.mipmap.ic_country_8,
            Language.Arabic to R.mipmap.ic_country_9,
            Language.Russian to R.mipmap.ic_country_10,
            Language.Portuguese to R.mipmap.ic_country_11,
            Language.Italian to R.mipmap.ic_country_12,
            Language.Greek to R.mipmap.ic_country_13,
            Language.Dutch to R.mipmap.ic_country_14,
            Language.Polish to R.mipmap.ic_country_15,
            Language.Bulgarian to R.mipmap.ic_country_16,
            Language.Estonian to R.mipmap.ic_country_17,
            Language.Danish to R.mipmap.ic_country_18,
            Language.Finnish to R.mipmap.ic_country_19,
            Language.Czech to R.mipmap.ic_country_20,
            Language.Romanian to R.mipmap.ic_country_21,
            Language.Slovene to R.mipmap.ic_country_22,
            Language.Swedish to R.mipmap.ic_country_23,
            Language.Hungarian to R.mipmap.ic_country_24,
            Language.Vietnamese to R.mipmap.ic_country_25
        )

        /**
         * Built once with the companion; automatic TTS is off, so a translation is only spoken
         * where code asks for it, as the onCreate listener does through HomeActivity.speakText.
         */
        private val config = TransAsrConfig(
            "YOUR_APP_ID",
            "YOUR_APP_KEY"
        ).apply {
            setAutoPlayTts(false)
        }

        /**
         * Created on first use with the context from BaseConstant rather than an activity, and
         * shared by the companion and this screen; results go to whichever listener was set last.
         */
        val client: TransAsrClient by lazy {
            TransAsrClient(
                BaseConstant.context,
                config
            )
        }

        /**
         * 识别 from 语言的语音，from 不是支持的语言时返回 false
         */
        fun startRecognize(
            from: String,
            resultCall: (String) -> Unit,
            failCall: (String) -> Unit
        ): Boolean {

            // The language check comes before the busy check, so an unsupported code returns false
            // even while the screen is open, and in that case no callback runs and the client is
            // not touched.
            val language = Language.values().find { it.abbreviation == from } ?: return false

            // Busy still returns true because from was valid, so the caller learns of the refusal
            // only through failCall.
            if (isVoiceIsActive) {
                failCall("语音识别正在被使用")
                return true
            }

            // Installing this listener takes results away from any earlier one; intermediate
            // results under state 1 are only logged, and only state 0 reaches a callback.
            client.setRecognizeListener { state, result ->
                when (state) {
                    1 -> {
                        iLog(result.asrResult, "中间识别结果")
                    }
                    0 -> {
                        if (result.error == 0) {
                            iLog(result.asrResult, "最终识别结果")
                            iLog(result.transResult, "翻译结果")
                            // Only the recognized text is passed on; the translation is logged and
                            // then dropped.
                            resultCall(result.asrResult)


                        } else {
                            iLog(result.errorMsg, "语音翻译出错")

                            // Known error codes map to fixed Chinese messages, and any other code
                            // gives the generic failure text without the number, unlike the
                            // activity's listener, which appends it.
                            failCall(
                                when (result.error) {
                                    3004 -> "录音中断"
                                    3003 -> "录音不可用"
                                    3001 -> "录音设备异常"
                                    3002 -> "无录音权限"
                                    3099 -> "录音出错"
                                    3101 -> "前端库异常"
                                    3102 -> "未检测到声音"
                                    3103 -> "用户说话声音太短"
                                    else -> "语音翻译失败"
                                }
                            )


                        }
                    }
                }
            }
            // The target language is always English here whatever from is; true is returned as
            // soon as recognition has been asked to start, before any result arrives.
            client.startRecognize(from, "en")
            return true
        }

        fun stopRecognize() {
            client.stopRecognize()
        }
    }


    /**
     * Built on the first tap of a voice button, with the stop button looked up after
     * setContentView so it exists. It is not cancelable, so back or an outside touch cannot close
     * it; the stop button ends recognition before dismissing, so recording and animation stop
     * together.
     */
    private val speakDialog by lazy {
        SpeakDialog(this).apply {


            setContentView(R.layout.dialog_speak)

            setCancelable(false)

            findViewById<View>(R.id.stopRecognize).setOnClickListener {
                client.stopRecognize()
                dismiss()
            }

        }
    }

    /**
     * One dialog is reused for every failure; the listener rewrites its text each time before
     * showing it.
     */
    private val tipDialog by lazy {
        Dialog(this).apply {

            setContentView(R.layout.dialog_not_voice)

        }
    }

    /**
     * Both pickers inflate the same sheet frame and add their own option list into dialogContent;
     * the option views are looked up again each time the sheet is opened.
     */
    private val fromLanguageDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val content = findViewById<ViewGroup>(R.id.dialogContent)
            val view =
                LayoutInflater.from(content?.context)
                    .inflate(R.layout.content_voice_from_language, content, false)
            content?.addView(view)
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }

    private val toLanguageDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val content = findViewById<ViewGroup>(R.id.dialogContent)
            val view =
                LayoutInflater.from(content?.context)
                    .inflate(R.layout.content_voice_to_language, content, false)
            content?.addView(view)
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Set by the voice buttons just before recognition starts and read when a final result
     * arrives, so each row is tagged with the side that spoke; a second tap before the result
     * arrives retags it.
     */
    private var isFromLanguage = true

    private val voiceAdapter = VoiceTranslationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Marks the client as held by this screen until onDestroy clears the flag.
        isVoiceIsActive = true

        initListener()

        // Replaces any companion caller's listener, so from here on results come to this screen
        // until onDestroy swaps in an empty one.
        client.setRecognizeListener { state, result ->
            when (state) {
                1 -> {
                    iLog(result.asrResult, "中间识别结果")
                }
                0 -> {
                    // A result arriving while the activity is finishing is dropped, so a closing
                    // screen gets no row, speech or dialog.
                    if (isFinishing) {
                        return@setRecognizeListener
                    }

                    if (result.error == 0) {
                        iLog(result.asrResult, "最终识别结果")
                        iLog(result.transResult, "翻译结果")
                        // For example, a Chinese utterance taken from the left button with English
                        // as target gives a row with isFromLanguage true, fromText in Chinese and
                        // toText in English.
                        voiceAdapter.addItem(
                            VoiceTranslationBean(
                                isFromLanguage,
                                result.id
                            ).apply {
                                fromText = result.asrResult
                                toText = result.transResult
                            }
                        )
                        // The index itemCount - 1 is valid here because an item was just added.
                        findViewById<RecyclerView>(R.id.voiceRecyclerView).scrollToPosition(
                            voiceAdapter.itemCount - 1
                        )

                        HomeActivity.speakText(result.transResult, {}, {})
                    } else {
                        iLog(result.errorMsg, "语音翻译出错")

                        // Same mapping as the companion's, except that unknown codes keep their
                        // number, so error 42 reads as the generic text followed by ,42.
                        val msg = when (result.error) {
                            3004 -> "录音中断"
                            3003 -> "录音不可用"
                            3001 -> "录音设备异常"
                            3002 -> "无录音权限"
                            3099 -> "录音出错"
                            3101 -> "前端库异常"
                            3102 -> "未检测到声音"
                            3103 -> "用户说话声音太短"
                            else -> "语音翻译失败,${result.error}"
                        }


                        // Inside apply, findViewById and show act on the tip dialog, whose layout
                        // holds tipFail.
                        tipDialog.apply {
                            findViewById<TextView>(R.id.tipFail).text = msg

                            show()
                            // Closes the tip after 2000 ms; the isShowing check skips dismiss when
                            // the tip is already closed.
                            BaseConstant.mainHandler.postDelayed({
                                if (isShowing) {
                                    dismiss()
                                }
                            }, 2000)
                        }

                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.voiceRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@VoiceTranslationActivity)
            adapter = voiceAdapter
        }

        // Sets the from icon for the default language; setCurrentFrom below sets it again and also
        // fills the labels.
        languageToIcon.find { currentFromLanguage == it.first }?.let {
            findViewById<ImageView>(R.id.currentFromCountryIcon).setImageResource(
                it.second
            )
        }

        setCurrentFrom(currentFromLanguage)
        setCurrentTo(currentToLanguage)

    }

    override fun onDestroy() {
        super.onDestroy()
        isVoiceIsActive = false
        // Playback and recognition are stopped so the shared client is idle when the next user
        // takes it.
        client.stopPlay()
        client.stopRecognize()
        // The shared client would otherwise keep this activity through its listener.
        client.setRecognizeListener { _, _ -> }

        // Also stops any translation the listener handed to HomeActivity for speaking.
        HomeActivity.stopSpeak()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.swopLanguage).setOnClickListener {
            // Both values are read before either setter runs, because setCurrentTo overwrites
            // currentToLanguage; Chinese to English becomes English to Chinese.
            val nowFrom = currentFromLanguage
            val nowTo = currentToLanguage

            setCurrentTo(nowFrom)
            setCurrentFrom(nowTo)

        }

        findViewById<ImageView>(R.id.cleanAll).setOnClickListener {
            // Clears only the list; the client and any recognition in progress are left as they
            // are.
            voiceAdapter.setData(emptyList())
        }

        findViewById<LinearLayout>(R.id.leftVoice).setOnClickListener {
            // Stops the previous translation's playback before listening begins.
            client.stopPlay()

            // Inside apply, findViewById resolves against the dialog's layout; recognition is
            // started before show, and show then starts the animation.
            speakDialog.apply {
                isFromLanguage = true
                findViewById<TextView>(R.id.languageType).text =
                    "请说${currentFromLanguage.language}"

                client.startRecognize(
                    currentFromLanguage.abbreviation,
                    currentToLanguage.abbreviation
                )
            }.show()
        }

        // Mirror of the left button: the to language is spoken and translated back into the from
        // language, and rows are tagged with isFromLanguage false.
        findViewById<LinearLayout>(R.id.rightVoice).setOnClickListener {
            client.stopPlay()

            speakDialog.apply {

                isFromLanguage = false
                findViewById<TextView>(R.id.languageType).text = "请说${currentToLanguage.language}"

                client.startRecognize(
                    currentToLanguage.abbreviation,
                    currentFromLanguage.abbreviation
                )

            }.show()

        }


        findViewById<LinearLayout>(R.id.fromLanguage).setOnClickListener {

            // The isShowing check keeps a repeated tap from rebinding a sheet that is already
            // open.
            if (!fromLanguageDialog.isShowing) {
                fromLanguageDialog.apply {
                    val chineseLanguage = findViewById<View>(R.id.chineseLanguage)
                    val englishLanguage = findViewById<View>(R.id.englishLanguage)
                    val japaneseLanguage = findViewById<View>(R.id.japaneseLanguage)
                    val yueLanguage = findViewById<View>(R.id.yueLanguage)

                    val currentCountry = findViewById<TextView>(R.id.currentCountry)

                    val all = arrayOf(
                        chineseLanguage to Language.Chinese,
                        englishLanguage to Language.English,
                        japaneseLanguage to Language.Japanese,
                        yueLanguage to Language.Cantonese
                    )

                    // If the current from language is not one of these four, for example after a
                    // swap brings in German, nowChoose is null, no option is marked selected and
                    // the heading text becomes null.
                    val nowChoose = all.find { currentFromLanguage == it.second }
                    currentCountry?.text = nowChoose?.second?.language

                    // Finds the pair whose view equals the tapped one, sets that language and
                    // closes the sheet; a view not in the list only closes it.
                    val onViewChoose: (View) -> Unit = {
                        val chooseLanguage = all.find { obj -> obj.first == it }
                        chooseLanguage?.let { data ->
                            setCurrentFrom(data.second)
                        }
                        dismiss()
                    }

                    // Options missing from the layout are skipped; click listeners are set again
                    // on each open, replacing the earlier ones.
                    all.forEach { data ->
                        data.first?.let {
                            it.isSelected = data == nowChoose

                            it.setOnClickListener { view ->
                                onViewChoose(view)
                            }
                        }
                    }

                }.show()
            }
        }

        // Same flow as the from picker, with twelve options, and the choice is written through
        // setCurrentTo.
        findViewById<LinearLayout>(R.id.toLanguage).setOnClickListener {

            if (!toLanguageDialog.isShowing) {

                toLanguageDialog.apply {

                    val chineseLanguage = findViewById<View>(R.id.chineseLanguage)
                    val englishLanguage = findViewById<View>(R.id.englishLanguage)
                    val japaneseLanguage = findViewById<View>(R.id.japaneseLanguage)
                    val yueLanguage = findViewById<View>(R.id.yueLanguage)
                    val Korean = findViewById<View>(R.id.Korean)
                    val Russian = findViewById<View>(R.id.Russian)
                    val Portuguese = findViewById<View>(R.id.Portuguese)
                    val German = findViewById<View>(R.id.German)
                    val French = findViewById<View>(R.id.French)
                    val Spanish = findViewById<View>(R.id.Spanish)
                    val Thai = findViewById<View>(R.id.Thai)
                    val Arabic = findViewById<View>(R.id.Arabic)


                    val currentCountry = findViewById<TextView>(R.id.currentCountry)


                    val all = arrayOf(
                        chineseLanguage to Language.Chinese,//中文
                        englishLanguage to Language.English,//英文
                        japaneseLanguage to Language.Japanese,//日文
                        yueLanguage to Language.Cantonese,//粤语
                        Korean to Language.Korean,
                        Russian to Language.Russian,
                        Portuguese to Language.Portuguese,
                        German to Language.German,//德文
                        French to Language.French,//法文
                        Spanish to Language.Spanish,
                        Thai to Language.Thai,//泰文
                        Arabic to Language.Arabic
                    )

                    val nowChoose = all.find { currentToLanguage == it.second }
                    currentCountry?.text = nowChoose?.second?.language

                    val onViewChoose: (View) -> Unit = {
                        val chooseLanguage = all.find { obj -> obj.first == it }
                        chooseLanguage?.let { data ->
                            setCurrentTo(data.second)
                        }
                        dismiss()
                    }

                    all.forEach { data ->
                        data.first?.let {
                            it.isSelected = data == nowChoose

                            it.setOnClickListener { view ->
                                onViewChoose(view)
                            }
                        }
                    }

                }.show()
            }

        }
    }

    /**
     * Defaults until a picker or the swap button changes them; the voice buttons read both fields
     * at tap time.
     */
    private var currentFromLanguage = Language.Chinese

    private var currentToLanguage = Language.English

    /**
     * Updates the state first, then the label, the voice button text and the icon, so the next
     * left-button recording uses the new language.
     */
    private fun setCurrentFrom(language: Language) {
        currentFromLanguage = language
        findViewById<TextView>(R.id.currentFromCountryLabel)?.text = language.language
        findViewById<TextView>(R.id.leftVoiceText)?.text = "录入${language.language}"
        languageToIcon.find { language == it.first }?.let {
            findViewById<ImageView>(R.id.currentFromCountryIcon).setImageResource(
                it.second
            )
        }

    }

    /**
     * Counterpart of setCurrentFrom for the target side and the right voice button.
     */
    private fun setCurrentTo(language: Language) {
        currentToLanguage = language
        findViewById<TextView>(R.id.currentToCountryLabel)?.text = language.language
        findViewById<TextView>(R.id.rightVoiceText)?.text = "录入${language.language}"
        languageToIcon.find { language == it.first }?.let {
            findViewById<ImageView>(R.id.currentToCountryIcon).setImageResource(
                it.second
            )
        }
    }


}
