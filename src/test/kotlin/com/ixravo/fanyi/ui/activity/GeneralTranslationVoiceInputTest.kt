/*
 * Exercises voice input on the general translation screen with the record-audio permission granted
 * before the activity is built. Each voice input opens a dialog, starts a recognizer for zh-CN and
 * is stopped by the user. The recognition result then arrives and is added to the input field, one
 * line per utterance. When the automatic source language is chosen instead, the voice button only
 * shows a toast: no dialog opens and no recognizer is created.
 */
package com.ixravo.fanyi.ui.activity

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.ui.activity.VoiceSteps.lastDialogTexts
import com.ixravo.fanyi.ui.activity.VoiceSteps.listeningFor
import com.ixravo.fanyi.ui.activity.VoiceSteps.recognizer
import com.ixravo.fanyi.ui.activity.VoiceSteps.said
import com.ixravo.fanyi.ui.activity.VoiceSteps.stopRecording
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
class GeneralTranslationVoiceInputTest {
    /**
     * Lazy, so the activity is created only after start has pointed the settings and granted the
     * permission.
     */
    private val act by lazy { Robolectric.buildActivity(GeneralTranslationActivity::class.java).setup().get() }

    @Before
    fun start() {
        StandInServers.pointSettings()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * A getter, read again on every access, so idleUntil can poll it until the recognized text
     * appears.
     */
    private val input get() = act.findViewById<EditText>(R.id.inputText).text.toString()

    /** Voice input: speaks [text], presses 说完了, waits for the input to read [then]. */
    private fun voiceInput(text: String, then: String) {
        act.findViewById<View>(R.id.voiceInput).performClick()
        // The dialog shows, in order, the prompt, cancel and the done button.
        assertEquals(listOf("请说中文", "取消", "说完了"), lastDialogTexts())
        assertEquals("zh-CN", listeningFor())
        assertEquals(true to false, stopRecording())
        recognizer().triggerOnResults(said(text))
        // idleUntil returns false if the input never reads then, so a result that is lost or
        // misplaced fails here.
        assertTrue(idleUntil { input == then })
    }

    @Test
    fun recognisedSpeechIsAppendedToTheInput() {
        voiceInput("你好", "你好")
        // The second result is added after a newline instead of replacing the first, giving
        // "你好\n谢谢".
        voiceInput("谢谢", "你好\n谢谢")
        // Each dialog closed after its result, so none are left open.
        assertTrue(shownDialogs().isEmpty())
    }

    @Test
    fun autoSourceLanguageHasNoVoiceInput() {
        act.findViewById<View>(R.id.fromLanguage).performClick()
        val sheet = shownDialogs().last()
        withText(sheet.window!!.decorView, "自动")!!.performClick()
        // The chooser sheet is closed before the voice button is pressed on the activity.
        sheet.findViewById<View>(R.id.chooserClose).performClick()
        act.findViewById<View>(R.id.voiceInput).performClick()
        assertEquals("暂不支持自动语音输入,请选择中文", ShadowToast.getTextOfLatestToast())
        assertTrue(shownDialogs().isEmpty())
        // A null latest recognizer means none was created during this test.
        assertEquals(null, ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    }

    /** The language item showing [text]. */
    private fun withText(view: View, text: String): View? = when {
        // Matches the exact text and returns the text view's parent, the clickable language row.
        // The search goes depth first, the first match wins, and it returns null when no
        // descendant matches.
        view is TextView && view.text == text -> view.parent as View
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
        else -> null
    }
}
