/*
 * Robolectric tests of a translation result row, built by running a long Chinese text through the
 * general translation screen. Each test gets its row through row(), which launches the screen from
 * home, translates line and takes the first child of the result list. The speaking checks compare
 * the texts handed to the speech engine. The copy check reads the system clipboard, and the
 * full-screen check follows the activity that the row starts. The report test drives the report
 * dialog twice, first with no text and then with text.
 */
package com.ixravo.fanyi.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.launch
import com.ixravo.fanyi.TextJobs.logIn
import com.ixravo.fanyi.TextJobs.next
import com.ixravo.fanyi.TextJobs.speakAnimates
import com.ixravo.fanyi.TextJobs.spoken
import com.ixravo.fanyi.TextJobs.text
import com.ixravo.fanyi.TextJobs.translate
import com.valrobex.translate.advance
import com.valrobex.translate.shownDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TranslationResultActivityTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    /**
     * The text is 66 characters long, so line.chunked(60) gives two expected pieces: 60
     * characters, then 6.
     */
    private val line = "我想预订一张两人桌。有空位吗？请给我菜单。你推荐什么菜？我不吃辣。买单。可以打包吗？很好吃。请问地铁站在哪里？离这里远吗？我迷路了。"

    /**
     * Only the first child of the result list is used, and it is paired with the result activity
     * so that tests can reach both the system services and the row.
     */
    private fun row() = launch(R.id.gtTranslation).translate(line).let {
        it to it.findViewById<RecyclerView>(R.id.translateResult).getChildAt(0)
    }

    @Test
    fun speakCopyAndFullScreen() {
        val (result, row) = row()
        val translation = row.findViewById<TextView>(R.id.translationResult).text.toString()
        assertTrue(translation.startsWith("I'd like to book a table for two. Do you have a free table? The menu, please."))
        // Texts over 60 characters are spoken in pieces of 60.
        assertEquals(line.chunked(60), spoken { assertTrue(row.speakAnimates(R.id.srcTextVoice)) })
        // The translation is spoken in pieces as well, so joining the pieces with no separator
        // must give back the shown text.
        assertEquals(translation, spoken { assertTrue(row.speakAnimates(R.id.translateVoice)) }.joinToString(""))
        row.findViewById<View>(R.id.copyBtn).performClick()
        // Copying shows the success toast and puts the translation as the first item of the
        // primary clip.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        val clip = (result.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(translation, clip.getItemAt(0).text.toString())
        row.findViewById<View>(R.id.seeBtn).performClick()
        // next() gives the screen that seeBtn started, which shows the same translation in
        // textContent.
        val full = result.next()
        assertEquals(translation, full.text(R.id.textContent))
        full.findViewById<View>(R.id.textContent).performClick()
        assertTrue(full.isFinishing)
    }

    @Test
    fun reportDialogRefusesEmptyText() {
        val (_, row) = row()
        row.findViewById<View>(R.id.report).performClick()
        // The dialog is held from its first opening and used again for the second attempt, so the
        // report button must show this same dialog again.
        val report = shownDialogs().last()
        report.findViewById<TextView>(R.id.sureReport).performClick()
        // Confirming with empty text shows the "enter report content" toast and still closes the
        // dialog.
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast())
        assertTrue(shownDialogs().isEmpty())
        row.findViewById<View>(R.id.report).performClick()
        report.findViewById<EditText>(R.id.reportText).setText("译文不对")
        report.findViewById<TextView>(R.id.sureReport).performClick()
        // The success toast comes after the submission, so 500 ms of clock are advanced first.
        advance(500)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(shownDialogs().isEmpty())
    }
}
