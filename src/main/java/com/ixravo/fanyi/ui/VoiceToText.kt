package com.ixravo.fanyi.ui

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.iLog

/**
 * Continuous dictation through the system SpeechRecognizer, in English or Chinese. After each
 * finished sentence (or a pause with nothing heard) listening starts again, until close(). The
 * callback gets everything heard since start(), finished sentences plus the one still being
 * spoken, e.g. "你好" then "你好今天" ... English sentences are joined with a space.
 * Must be used from the main thread.
 */
class VoiceToText {

    private var recognizer: SpeechRecognizer? = null

    fun start(isEnglish: Boolean, callback: (String) -> Unit) {
        // One dictation at a time: a new start ends the previous one.
        close()
        val speechRecognizer = SpeechRecognizer.createSpeechRecognizer(BaseConstant.context)
        recognizer = speechRecognizer
        val separator = if (isEnglish) " " else ""
        // Sentences already finished in this dictation.
        var heard = ""

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (isEnglish) "en-US" else "zh-CN")
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        }

        fun join(text: String): String = when {
            heard.isEmpty() -> text
            text.isEmpty() -> heard
            else -> heard + separator + text
        }

        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            // Callbacks of a recognizer that close() already let go of are ignored.
            private val isCurrent get() = recognizer === speechRecognizer

            override fun onPartialResults(partialResults: Bundle?) {
                if (!isCurrent) return
                val text = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull() ?: return
                callback(join(text))
            }

            override fun onResults(results: Bundle?) {
                if (!isCurrent) return
                val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull() ?: ""
                heard = join(text)
                callback(heard)
                speechRecognizer.startListening(intent)
            }

            override fun onError(error: Int) {
                if (!isCurrent) return
                iLog("error $error", "VoiceToText")
                when (error) {
                    // Silence or nothing understood: keep listening.
                    SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT ->
                        speechRecognizer.startListening(intent)
                    // Anything else (no permission, no recognition service, audio, network) ends
                    // the dictation with what was heard so far.
                    else -> close()
                }
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        speechRecognizer.startListening(intent)
    }

    /**
     * Stops listening and releases the recognizer; the text delivered so far stays with the
     * caller. Safe to call when nothing is running.
     */
    fun close() {
        val speechRecognizer = recognizer ?: return
        recognizer = null
        speechRecognizer.cancel()
        speechRecognizer.destroy()
    }
}
