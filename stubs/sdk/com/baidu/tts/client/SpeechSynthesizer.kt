// Stand-in for the Baidu TTS SDK's synthesizer (com.baidu.tts.client.SpeechSynthesizer), with only
// the members the app calls. initTts creates an android.speech.tts.TextToSpeech; speak queues the
// text on it under the caller's utterance id (QUEUE_ADD, as the SDK queues its speak calls) and the
// UtteranceProgressListener's start, done and error are reported to the SpeechSynthesizerListener
// (onSynthesizeStart + onSpeechStart, onSynthesizeFinish + onSpeechFinish, onError). stop() drops the
// queue, and utterances it dropped report nothing more. App id and API keys are accepted, not checked.
package com.baidu.tts.client

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy
import java.util.Locale

class SpeechSynthesizer private constructor() {
    private var context: Context? = null
    private var appId: String? = null
    private var listener: SpeechSynthesizerListener? = null
    private var tts: TextToSpeech? = null
    private var initStatus: Int? = null

    /** Utterances handed to TextToSpeech and not yet finished or stopped. */
    private val speaking = HashSet<String>()

    /** Utterances spoken before the engine was bound, spoken once onInit reports success. */
    private val waiting = ArrayList<Pair<String, String>>()

    fun setContext(context: Context) {
        this.context = context
    }

    fun setAppId(appId: String): Int {
        this.appId = appId
        return 0
    }

    fun setApiKey(apiKey: String, secretKey: String): Int {
        return 0
    }

    fun setSpeechSynthesizerListener(listener: SpeechSynthesizerListener): Int {
        this.listener = listener
        return 0
    }

    fun initTts(mode: TtsMode): Int {
        val context = context ?: return ERROR_NOT_INIT
        LoggerProxy.d(TAG, "initTts $mode appId=$appId")
        tts = TextToSpeech(context) { status ->
            val pending = synchronized(this) {
                initStatus = status
                ArrayList(waiting).also { waiting.clear() }
            }
            if (status == TextToSpeech.SUCCESS) {
                tts?.language = Locale.CHINA
                pending.forEach { (id, text) -> speakNow(id, text) }
            } else {
                pending.forEach { (id, _) -> fail(id, "TextToSpeech init failed: $status") }
            }
        }.apply {
            setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    if (!isSpeaking(utteranceId)) return
                    LoggerProxy.d(TAG, "start $utteranceId")
                    listener?.onSynthesizeStart(utteranceId)
                    listener?.onSpeechStart(utteranceId)
                }

                override fun onDone(utteranceId: String?) {
                    if (!finished(utteranceId)) return
                    LoggerProxy.d(TAG, "finish $utteranceId")
                    listener?.onSynthesizeFinish(utteranceId)
                    listener?.onSpeechFinish(utteranceId)
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    onError(utteranceId, TextToSpeech.ERROR)
                }

                override fun onError(utteranceId: String?, errorCode: Int) {
                    if (!finished(utteranceId)) return
                    listener?.onError(utteranceId, SpeechError(errorCode, "TextToSpeech error"))
                }
            })
        }
        return 0
    }

    /** Queues the text as [id]; the returned 0 means accepted, as the SDK's speak returns. */
    fun speak(text: String, id: String): Int {
        if (tts == null) return ERROR_NOT_INIT
        if (speakNow(id, text)) return 0
        // Not bound to an engine yet: kept for onInit, unless onInit has already answered.
        val kept = synchronized(this) { (initStatus == null).also { if (it) waiting.add(id to text) } }
        if (!kept) fail(id, "TextToSpeech speak failed")
        return 0
    }

    fun stop(): Int {
        synchronized(this) {
            speaking.clear()
            waiting.clear()
        }
        tts?.stop()
        return 0
    }

    private fun speakNow(id: String, text: String): Boolean {
        val tts = tts ?: return false
        synchronized(this) { speaking.add(id) }
        if (tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) == TextToSpeech.SUCCESS) return true
        synchronized(this) { speaking.remove(id) }
        return false
    }

    private fun fail(id: String, text: String) {
        listener?.onError(id, SpeechError(ERROR_SPEAK, text))
    }

    private fun isSpeaking(id: String?): Boolean = synchronized(this) { id in speaking }

    private fun finished(id: String?): Boolean = synchronized(this) { speaking.remove(id) }

    companion object {
        private const val TAG = "SpeechSynthesizer"
        private const val ERROR_NOT_INIT = -1
        private const val ERROR_SPEAK = -2
        private val shared by lazy { SpeechSynthesizer() }

        @JvmStatic
        fun getInstance(): SpeechSynthesizer = shared
    }
}
