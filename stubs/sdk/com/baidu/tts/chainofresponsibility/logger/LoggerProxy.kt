// Stand-in for the Baidu TTS SDK's log switch (com.baidu.tts.chainofresponsibility.logger.LoggerProxy):
// printable(false) silences the stand-in SpeechSynthesizer's own log lines, as the SDK's switch does.
package com.baidu.tts.chainofresponsibility.logger

import android.util.Log

object LoggerProxy {
    private var printable = true

    fun printable(printable: Boolean) {
        this.printable = printable
    }

    internal fun d(tag: String, text: String) {
        if (printable) {
            Log.d(tag, text)
        }
    }
}
