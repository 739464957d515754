// Stand-in for the Baidu speech translation SDK (com.baidu.translate.asr): the client's settings,
// the app's translate API id and key. This stand-in plays no audio, so the auto-play setting is
// accepted and has nothing to switch.
package com.baidu.translate.asr

class TransAsrConfig(internal val appId: String, internal val appKey: String) {

    fun setAutoPlayTts(autoPlay: Boolean) {
    }
}
