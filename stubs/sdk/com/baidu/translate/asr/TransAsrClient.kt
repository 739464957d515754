// Stand-in for the Baidu speech translation SDK (com.baidu.translate.asr): a plain stand-in of the
// speech device and cloud. Speech is recognised by android.speech.SpeechRecognizer in the "from"
// language; the final text is then translated by a POST to the translate API (the host read from
// the app's "translate_host" setting, default https://fanyi-api.baidu.com, path
// /api/trans/vip/translate, signed with the config's id and key like the app's own calls).
// The listener gets state 1 with the partial text while speaking and state 0 once per recognition:
// error 0 with asrResult and transResult, or an error code:
//   3001 audio device error, 3002 no record permission, 3003 recorder busy, 3004 recording
//   interrupted, 3101 recognizer front end failed (no recognition service), 3102 no speech heard,
//   3103 speech too short to recognise, 3099 other recording errors; a translate API error code
//   (e.g. 54003) with its error_msg; -1 when the translate API can't be reached.
// It plays no audio, so stopPlay has nothing to stop. All listener calls run on the main thread.
package com.baidu.translate.asr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.baidu.translate.TranslateApi
import com.baidu.translate.asr.data.Language
import com.baidu.translate.asr.data.RecognitionResult
import java.util.UUID

class TransAsrClient(context: Context, private val config: TransAsrConfig) {

    private val context: Context = context.applicationContext ?: context
    private var listener: ((Int, RecognitionResult) -> Unit)? = null
    private var recognizer: SpeechRecognizer? = null

    /** The recognition whose answers still count; cancel and a new start end the old one. */
    private var currentId: String? = null

    fun setRecognizeListener(listener: (Int, RecognitionResult) -> Unit) {
        this.listener = listener
    }

    /** Starts listening for speech in [from]; the text heard is translated into [to]. */
    fun startRecognize(from: String, to: String) {
        cancelRecognize()
        recognizer?.destroy()
        val id = UUID.randomUUID().toString()
        currentId = id
        // A recognizer of its own for each recognition.
        val speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer = speechRecognizer
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onPartialResults(partialResults: Bundle?) {
                if (currentId != id) return
                val text = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: return
                listener?.invoke(1, RecognitionResult(id, text, "", 0, ""))
            }

            override fun onResults(results: Bundle?) {
                if (currentId != id) return
                val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                if (text.isNullOrBlank()) {
                    finish(id, RecognitionResult(id, "", "", 3102, "no speech heard"))
                } else {
                    translate(id, text, from, to)
                }
            }

            override fun onError(error: Int) {
                if (currentId != id) return
                val code = when (error) {
                    SpeechRecognizer.ERROR_AUDIO -> 3001
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> 3002
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY, SpeechRecognizer.ERROR_TOO_MANY_REQUESTS -> 3003
                    SpeechRecognizer.ERROR_SERVER_DISCONNECTED -> 3004
                    SpeechRecognizer.ERROR_CLIENT -> 3101
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> 3102
                    SpeechRecognizer.ERROR_NO_MATCH -> 3103
                    else -> 3099
                }
                finish(id, RecognitionResult(id, "", "", code, "speech recognizer error $error"))
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val locale = Language.values().find { it.abbreviation == from }?.locale ?: from
        speechRecognizer.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        })
    }

    /** Ends recording; what was heard so far is still recognised and translated. */
    fun stopRecognize() {
        recognizer?.stopListening()
    }

    /** Ends recording and drops the recognition: no answer follows. */
    fun cancelRecognize() {
        currentId = null
        recognizer?.cancel()
    }

    fun stopPlay() {
    }

    private fun finish(id: String, result: RecognitionResult) {
        if (currentId != id) return
        currentId = null
        listener?.invoke(0, result)
    }

    private fun translate(id: String, text: String, from: String, to: String) {
        Thread {
            val answer = TranslateApi.translate(context, config.appId, config.appKey, text, from, to)
            val result = RecognitionResult(id, text, answer.dst.joinToString("\n"), answer.error, answer.errorMsg)
            Handler(Looper.getMainLooper()).post { finish(id, result) }
        }.start()
    }
}
