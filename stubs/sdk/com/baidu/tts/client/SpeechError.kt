// Stand-in for the Baidu TTS SDK's error (com.baidu.tts.client.SpeechError): the code and text the
// stand-in SpeechSynthesizer hands to SpeechSynthesizerListener.onError.
package com.baidu.tts.client

class SpeechError(@JvmField val code: Int, @JvmField val description: String) {
    override fun toString(): String = "($code)$description"
}
