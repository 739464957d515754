/*
 * Checks that editing on the contrast page translates again only the lines that changed. The page
 * opens with two OCR lines and their own translations, and each click on editArticle starts an
 * edit screen. Unchanged text closes the editor with RESULT_CANCELED and starts nothing. Deleting
 * a line gives RESULT_OK and a new page that keeps the remaining OCR translation. Adding a line
 * gives a page where the kept line keeps its OCR text and only the new line is translated. When
 * the editor's result reaches the first page, that page finishes.
 */
package com.ixravo.fanyi.ui.activity

import android.app.Activity
import android.widget.EditText
import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.TranslationBean
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.next
import com.ixravo.fanyi.TextJobs.rows
import com.valrobex.translate.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContrastActivityTest {
    @Test
    fun editRetranslatesOnlyChangedLines() {
        freshStart()
        // What photo translation hands over: OCR lines with the picture service's own translations.
        val ocr = listOf(TranslationBean("请给我菜单。", "Menu, please (OCR)", "zh", "en"), TranslationBean("谢谢", "Thanks (OCR)", "zh", "en"))
        val contrast = Robolectric.buildActivity(ContrastActivity::class.java,
            ContrastActivity.getIntent(RuntimeEnvironment.getApplication(), ocr, "zh", "en")).setup().get()
        assertEquals(listOf("Menu, please (OCR)", "Thanks (OCR)"), contrast.rows(R.id.translateContent, R.id.translationResult))
        contrast.window.decorView.click(R.id.editArticle)
        var edit = contrast.next()
        // Each source line is followed by "\n", so the unchanged text of two lines ends with a
        // newline.
        assertEquals("请给我菜单。\n谢谢\n", edit.findViewById<EditText>(R.id.editText).text.toString())
        // Nothing changed: the editor just closes and the contrast page stays.
        edit.window.decorView.click(R.id.editArticle)
        assertTrue(edit.isFinishing)
        assertNull(shadowOf(edit).nextStartedActivity)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).resultCode)
        // A line deleted: a new contrast page with the rest, nothing to translate.
        contrast.window.decorView.click(R.id.editArticle)
        edit = contrast.next()
        edit.findViewById<EditText>(R.id.editText).setText("谢谢\n")
        // A pure deletion needs no request, so the result is already set after the click settles.
        edit.window.decorView.click(R.id.editArticle)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals(listOf("Thanks (OCR)"), edit.next().rows(R.id.translateContent, R.id.translationResult))

        contrast.window.decorView.click(R.id.editArticle)
        edit = contrast.next()
        // The blank middle line is dropped, so two rows are expected, not three.
        edit.findViewById<EditText>(R.id.editText).setText("请给我菜单。\n\n这个多少钱？\n")
        edit.window.decorView.click(R.id.editArticle)
        // Waits here because the new line must be translated before the editor finishes.
        idleUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val again = edit.next()
        assertEquals(listOf("请给我菜单。", "这个多少钱？"), again.rows(R.id.translateContent, R.id.srcText))
        assertEquals(listOf("Menu, please (OCR)", "How much is this?"), again.rows(R.id.translateContent, R.id.translationResult))
        // The old page survives until the editor's result is delivered to it.
        assertFalse(contrast.isFinishing)
        shadowOf(contrast).receiveResult(edit.intent, Activity.RESULT_OK, null)
        assertTrue(contrast.isFinishing)
    }
}
