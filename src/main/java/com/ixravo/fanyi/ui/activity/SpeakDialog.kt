/*
 * The animation is started after super.show() so the content view is up, and stopped before
 * super.dismiss(); a missing view or a background that is not an AnimationDrawable is skipped.
 */
package com.ixravo.fanyi.ui.activity

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.view.View

import com.ixravo.fanyi.R

/**
 * 录音时显示的对话框，显示时播放说话动画，关闭时停止
 */
class SpeakDialog(activity: VoiceTranslationActivity) : Dialog(activity) {

    override fun show() {
        super.show()

        (findViewById<View>(R.id.speakAnimation)?.background as? AnimationDrawable)?.start()
    }

    override fun dismiss() {
        (findViewById<View>(R.id.speakAnimation)?.background as? AnimationDrawable)?.stop()
        super.dismiss()
    }

}
