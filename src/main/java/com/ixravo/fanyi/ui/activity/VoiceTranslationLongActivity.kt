/*
 * Records Chinese or English speech, translates the recognized text with BaiduApi and appends each
 * source and translation pair to a scrolling list, then speaks the translation. Tapping the left
 * or right voice button acquires a screen wake lock, stops any playback, starts VoiceToText with a
 * callback that keeps the latest text, and shows SpeakDialog. Dismissing the dialog, through its
 * stop button, releases the lock and passes the captured text to translate. The adapter, the wake
 * lock and the single VoiceToText instance are shared by both buttons and by onDestroy.
 */
package com.ixravo.fanyi.ui.activity

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.adapter.VoiceTranslationAdapter
import com.ixravo.fanyi.bean.VoiceTranslationBean
import com.ixravo.fanyi.net.BaiduApi
import com.ixravo.fanyi.ui.VoiceToText
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.toast

class VoiceTranslationLongActivity : StateActivity(R.layout.activity_voice_translation) {
    private val adapter = VoiceTranslationAdapter()
    private var isFromLanguage = true
    /**
     * One recognizer serves both languages; it is closed before each new recording, when the
     * dialog is dismissed and in onDestroy.
     */
    internal val voiceToText by lazy { VoiceToText() }
    private val tipDialog by lazy {
        Dialog(this).apply {
            setContentView(R.layout.dialog_not_voice)
        }
    }


    /**
     * Built once and reused by both buttons, so each click replaces the dismiss listener and only
     * the most recent language's text gets translated.
     */
    private val speakDialog: SpeakDialog by lazy {
        SpeakDialog().apply {
            setContentView(R.layout.dialog_speak)
            setCancelable(false)
            findViewById<View>(R.id.stopRecognize).setOnClickListener {
                VoiceTranslationActivity.client.stopRecognize()
                dismiss()
            }
        }
    }

    inner class SpeakDialog : Dialog(this@VoiceTranslationLongActivity) {
        override fun show() {
            super.show()
            (findViewById<View>(R.id.speakAnimation)?.background as? AnimationDrawable)?.start()
        }
        /**
         * The recognizer is closed before super.dismiss, which is what fires the dismiss listener
         * that calls translate.
         */
        override fun dismiss() {
            (findViewById<View>(R.id.speakAnimation)?.background as? AnimationDrawable)?.stop()
            voiceToText.close()
            super.dismiss()
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initListener()
        findViewById<RecyclerView>(R.id.voiceRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.voiceRecyclerView).adapter = adapter

        findViewById<TextView>(R.id.leftVoiceText).text = "录入中文"
        findViewById<TextView>(R.id.rightVoiceText).text = "录入英文"

    }
    override fun onDestroy() {
        super.onDestroy()
        HomeActivity.stopSpeak()
        voiceToText.close()
        if(wakeLock.isHeld){
            wakeLock.release()
        }
    }

    private fun initListener(){
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.swopLanguage).setOnClickListener {
        }

        findViewById<ImageView>(R.id.cleanAll).setOnClickListener {
            // Replacing the data with an empty list clears every shown pair at once.
            adapter.setData(emptyList())
        }
        findViewById<LinearLayout>(R.id.leftVoice).setOnClickListener {
            // The 1800000 ms timeout (30 minutes) lets the lock expire on its own if the dialog is
            // never dismissed.
            wakeLock.acquire(1800000L)
            HomeActivity.stopSpeak()
            voiceToText.close()

            speakDialog.apply {
                isFromLanguage = true
                // Each recognizer result overwrites this local, so translate receives the last
                // result delivered before dismissal.
                var text = ""
                findViewById<TextView>(R.id.languageType).text = "请说中文"
                // false here pairs with translate(false, ...), which translates from "zh" to "en".
                voiceToText.start(false) { text = it }
                show()
                setOnDismissListener {

                    wakeLock.release()

                    translate(false, text)
                }
            }
        }


        findViewById<LinearLayout>(R.id.rightVoice).setOnClickListener {
            wakeLock.acquire(1800000L)
            HomeActivity.stopSpeak()
            voiceToText.close()
            speakDialog.apply {

                isFromLanguage = false
                var text = ""
                findViewById<TextView>(R.id.languageType).text = "请说英文"
                voiceToText.start(true) { text = it }
                setOnDismissListener {

                    wakeLock.release()
                    translate(true, text)
                }
                show()
            }
        }
    }

    private val powerManager by lazy {
        getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    // Keeps the screen on while recording
    private val wakeLock by lazy {
        powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "$packageName:changliang")
            .apply {
                // Without reference counting, one release drops the lock however many times a
                // button acquired it.
                setReferenceCounted(false)
            }
    }

    /**
     * For example, isEnglish true gives from "en" and to "zh"; a blank or whitespace-only text
     * shows the tip dialog instead of calling the API.
     */
    private fun translate(isEnglish:Boolean,text: String) {
        if(text.trim().isEmpty()){
            tipDialog.show()
            return
        }
        val from = if (isEnglish)"en" else "zh"
        val to = if (isEnglish)"zh" else "en"
        BaiduApi.translation(
            text,
            from,
            to, { srcText, translateText ->
                adapter.addItem(VoiceTranslationBean(!isEnglish,"").apply { fromText = srcText.joinToString(separator = ""); toText = translateText.joinToString(separator = "") })
                // Scrolls to the item just added, at index itemCount - 1.
                findViewById<RecyclerView>(R.id.voiceRecyclerView).scrollToPosition(adapter.itemCount - 1)
                // Only the first translated segment is spoken; an empty result list returns
                // without speaking.
                HomeActivity.speakText(translateText.firstOrNull() ?: return@translation,{},{})
            }, {
                // Failures surface only as a toast, and no list item is added.
                toast(this,it)
            }
        )
    }
}
