// Stand-in for the Baidu TTS SDK's listener (com.baidu.tts.client.SpeechSynthesizerListener): the
// callbacks the stand-in SpeechSynthesizer reports each utterance's start, finish and errors through.
package com.baidu.tts.client

interface SpeechSynthesizerListener {
    fun onSynthesizeStart(utteranceId: String?)
    fun onSynthesizeDataArrived(utteranceId: String?, p1: ByteArray?, p2: Int, p3: Int)
    fun onSynthesizeFinish(utteranceId: String?)
    fun onSpeechStart(utteranceId: String?)
    fun onSpeechProgressChanged(utteranceId: String?, p1: Int)
    fun onSpeechFinish(utteranceId: String?)
    fun onError(utteranceId: String?, p1: SpeechError?)
}
