// Stand-in for the Baidu TTS SDK's engine mode (com.baidu.tts.client.TtsMode): the app only asks
// for ONLINE; the stand-in SpeechSynthesizer speaks through android.speech.tts.TextToSpeech.
package com.baidu.tts.client

enum class TtsMode {
    ONLINE
}
