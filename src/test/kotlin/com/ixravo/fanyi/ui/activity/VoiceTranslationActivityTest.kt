package com.ixravo.fanyi.ui.activity

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.tts.client.SpeechSynthesizer
import com.ixravo.fanyi.R
import com.ixravo.fanyi.ui.activity.VoiceSteps.lastDialogTexts
import com.ixravo.fanyi.ui.activity.VoiceSteps.listeningFor
import com.ixravo.fanyi.ui.activity.VoiceSteps.recognizer
import com.ixravo.fanyi.ui.activity.VoiceSteps.said
import com.ixravo.fanyi.ui.activity.VoiceSteps.spoken
import com.ixravo.fanyi.ui.activity.VoiceSteps.stopRecording
import com.ixravo.fanyi.ui.activity.VoiceSteps.voiceItems
import com.valrobex.translate.advance
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import com.valrobex.translate.textsOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.server.StandInServers

/** Steps of the voice screens' tests: the speech service's side of a recognition, and what shows. */
object VoiceSteps {
    /** The recognizer the app started last. */
    fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    /** The language the last recognizer listens for, e.g. "zh-CN". */
    fun listeningFor(): String? = recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE)

    /** The recognition results bundle for [text], as the speech service hands it over. */
    fun said(text: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }

    /** The texts of the dialog shown last. */
    fun lastDialogTexts() = textsOf(shownDialogs().last().window!!.decorView)

    /** Presses 说完了 on the recording dialog; answers whether its speak animation ran before, and after. */
    fun stopRecording(): Pair<Boolean, Boolean> {
        val dialog = shownDialogs().last()
        val animation = dialog.findViewById<View>(R.id.speakAnimation).background as AnimationDrawable
        val running = animation.isRunning
        dialog.findViewById<View>(R.id.stopRecognize).performClick()
        return running to animation.isRunning
    }

    /** What the app's one synthesizer (kept for the whole JVM) has spoken so far, last [n] texts. */
    fun spoken(n: Int): List<String> = SpeechSynthesizer::class.java.getDeclaredField("tts").apply { isAccessible = true }
        .get(SpeechSynthesizer.getInstance()).let { shadowOf(it as TextToSpeech).spokenTextList.takeLast(n) }

    /** The voice items listed: "side source translation", side L or R as the bubble is aligned. */
    fun voiceItems(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
        val item = list.getChildAt(i)
        val src = item.findViewById<TextView>(R.id.speakVoice)
        val side = if (src.left + src.right < item.width) "L" else "R"
        "$side ${src.text} ${item.findViewById<TextView>(R.id.translationText).text}"
    }
}

@RunWith(RobolectricTestRunner::class)
class VoiceTranslationActivityTest {
    private val controller = Robolectric.buildActivity(VoiceTranslationActivity::class.java)
    private val act get() = controller.get()
    private val list get() = act.findViewById<RecyclerView>(R.id.voiceRecyclerView)

    @Before
    fun start() {
        StandInServers.pointSettings()
        controller.setup()
    }

    // The client and the busy flag live in the companion: close the screen as the app does.
    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    private fun click(id: Int) = act.findViewById<View>(id).performClick()

    /** Presses a side's voice button; answers the prompt shown and the language listened for. */
    private fun press(side: Int) = click(side).let { "${lastDialogTexts().first()} ${listeningFor()}" }

    private fun say(text: String, items: Int) {
        recognizer().triggerOnResults(said(text))
        assertTrue(idleUntil { list.childCount == items })
        assertEquals(true to false, stopRecording())
    }

    @Test
    fun leftAndRightSpeechIsTranslatedListedOnItsSideAndSpoken() {
        assertEquals("请说中文 zh-CN", press(R.id.leftVoice))
        say("你好", 1)
        assertEquals("请说英语 en-US", press(R.id.rightVoice))
        say("Thank you", 2)
        assertEquals(listOf("L 你好 Hello", "R Thank you 谢谢"), voiceItems(list))
        assertEquals(listOf("Hello", "谢谢"), spoken(2))
    }

    @Test
    fun languageChoosersSetBothSides() {
        click(R.id.fromLanguage)
        assertEquals("中文", lastDialogTexts()[0])
        shownDialogs().last().findViewById<View>(R.id.japaneseLanguage).performClick()
        click(R.id.toLanguage)
        assertEquals("英语", lastDialogTexts()[0])
        shownDialogs().last().findViewById<View>(R.id.French).performClick()
        assertTrue(shownDialogs().isEmpty())
        assertEquals(listOf("对话翻译", "日语", "法语", "录入日语", "录入法语"), textsOf(act))
        assertEquals("请说日语 ja-JP", press(R.id.leftVoice))
        shownDialogs().last().findViewById<View>(R.id.stopRecognize).performClick()
        assertEquals("请说法语 fr-FR", press(R.id.rightVoice))
    }

    @Test
    fun swapExchangesTheLanguages() {
        click(R.id.swopLanguage)
        assertEquals(listOf("对话翻译", "英语", "中文", "录入英语", "录入中文"), textsOf(act))
        assertEquals("请说英语 en-US", press(R.id.leftVoice))
        say("Thank you", 1)
        assertEquals(listOf("L Thank you 谢谢"), voiceItems(list))
    }

    @Test
    fun cleanAllEmptiesTheList() {
        press(R.id.leftVoice)
        say("你好", 1)
        click(R.id.cleanAll)
        idleUntil { list.childCount == 0 }
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun errorResultsShowTheirTipForTwoSeconds() {
        press(R.id.rightVoice)
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        idleUntil { lastDialogTexts() == listOf("未检测到声音") }
        shownDialogs().first().findViewById<View>(R.id.stopRecognize).performClick()
        advance(2000)
        assertTrue(shownDialogs().isEmpty())
        press(R.id.leftVoice)
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertTrue(idleUntil { lastDialogTexts() == listOf("用户说话声音太短") })
        assertEquals(0, list.adapter!!.itemCount)
    }
}
