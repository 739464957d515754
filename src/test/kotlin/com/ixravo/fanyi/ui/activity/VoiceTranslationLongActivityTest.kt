/*
 * Robolectric tests of the long dictation screen. Each side's button opens a recording dialog with
 * its prompt and a 说完了 button, and sets the language the recognizer listens for. The recognizer is
 * then fed one final result and one partial result, and stopping must join both into one source
 * text before it is translated. A wake lock is held from the start of recording and released after
 * the stop. The listed bubbles are read back through the VoiceSteps helpers, with their side, as
 * are the texts that the synthesizer spoke.
 */
package com.ixravo.fanyi.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.ui.activity.VoiceSteps.lastDialogTexts
import com.ixravo.fanyi.ui.activity.VoiceSteps.listeningFor
import com.ixravo.fanyi.ui.activity.VoiceSteps.recognizer
import com.ixravo.fanyi.ui.activity.VoiceSteps.said
import com.ixravo.fanyi.ui.activity.VoiceSteps.spoken
import com.ixravo.fanyi.ui.activity.VoiceSteps.stopRecording
import com.ixravo.fanyi.ui.activity.VoiceSteps.voiceItems
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPowerManager
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
class VoiceTranslationLongActivityTest {
    /**
     * Each test gets a fresh controller, and start() creates the activity.
     */
    private val controller = Robolectric.buildActivity(VoiceTranslationLongActivity::class.java)
    private val act get() = controller.get()
    private val list get() = act.findViewById<RecyclerView>(R.id.voiceRecyclerView)

    @Before
    fun start() {
        StandInServers.pointSettings()
        controller.setup()
    }

    @After
    fun close() {
        // Pause, stop and destroy run after every test, so no test leaves the screen open for the
        // next one.
        controller.pause().stop().destroy()
    }

    /** Dictates [sentence] then [speaking] (still partial) on a side, then presses 说完了. */
    private fun dictate(side: Int, prompt: String, language: String, sentence: String, speaking: String) {
        act.findViewById<View>(side).performClick()
        assertEquals(listOf(prompt, "说完了"), lastDialogTexts())
        assertEquals(language, listeningFor())
        // The wake lock must already be held as soon as the recording dialog shows.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // The final result comes before the partial one, and both must reach the source text. For
        // example, 你好 then 谢谢 becomes 你好谢谢.
        recognizer().triggerOnResults(said(sentence))
        recognizer().triggerOnPartialResults(said(speaking))
        // The speak animation must be running before the stop and no longer running after it.
        assertEquals(true to false, stopRecording())
        // The wake lock is released after the stop rather than at once, so the check waits for it.
        assertTrue(idleUntil { !ShadowPowerManager.getLatestWakeLock().isHeld })
    }

    @Test
    fun chineseDictationIsTranslatedIntoEnglish() {
        dictate(R.id.leftVoice, "请说中文", "zh-CN", "你好", "谢谢")
        assertTrue(idleUntil { list.childCount == 1 })
        // The Chinese parts join with no space and their English translations join with a space.
        // The item is shown on the left, and only the joined translation is spoken.
        assertEquals(listOf("L 你好谢谢 Hello Thank you"), voiceItems(list))
        assertEquals(listOf("Hello Thank you"), spoken(1))
    }

    @Test
    fun englishDictationIsTranslatedIntoChinese() {
        dictate(R.id.rightVoice, "请说英文", "en-US", "Hello", "Thank you")
        assertTrue(idleUntil { list.childCount == 1 })
        // The English parts join with a space, and the Chinese translation keeps a space, as in
        // "你好 谢谢". The item is shown on the right.
        assertEquals(listOf("R Hello Thank you 你好 谢谢"), voiceItems(list))
        assertEquals(listOf("你好 谢谢"), spoken(1))
    }

    @Test
    fun blankSpeechShowsTheTip() {
        // A blank final result with an empty partial result adds no item and leaves only the
        // no-sound tip in the dialog.
        dictate(R.id.rightVoice, "请说英文", "en-US", " ", "")
        assertEquals(listOf("未检测到声音"), lastDialogTexts())
        assertEquals(0, list.adapter!!.itemCount)
    }
}
