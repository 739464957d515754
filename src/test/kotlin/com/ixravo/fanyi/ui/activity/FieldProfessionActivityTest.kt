/*
 * Drives the field-of-profession screen from a reset, logged-in start through to a translation
 * result. Each test checks the field screen, then moves to the input screen and checks that the
 * language direction set on the first screen is the one used there. The finance field accepts a
 * swap to English-to-Chinese and translates its own glossary term back. The electronics field
 * refuses the swap on both screens with the same toast and still translates Chinese to English.
 */
package com.ixravo.fanyi.ui.activity

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.launch
import com.ixravo.fanyi.TextJobs.logIn
import com.ixravo.fanyi.TextJobs.next
import com.ixravo.fanyi.TextJobs.rows
import com.ixravo.fanyi.TextJobs.spoken
import com.ixravo.fanyi.TextJobs.text
import com.ixravo.fanyi.TextJobs.translate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FieldProfessionActivityTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    /**
     * Reads the from label and then the to label, so ["英文", "中文"] means English to Chinese.
     */
    private fun Activity.labels() = listOf(text(R.id.currentFromCountryLabel), text(R.id.currentToCountryLabel))

    @Test
    fun financeGlossarySwapAndTranslate() {
        val field = launch(R.id.finance)
        assertEquals("金融财经领域", field.text(R.id.fieldProfessionText))
        val first = field.findViewById<ViewGroup>(R.id.commonlyView).getChildAt(0)
        assertEquals("总需求", first.findViewById<TextView>(R.id.zhText1).text.toString())
        // spoken returns the texts handed to speech while the block runs; the first glossary row's
        // English button must produce exactly its English term.
        assertEquals(listOf("aggregate demand"), spoken { first.click(R.id.enTTS1) })
        field.window.decorView.click(R.id.swopLanguage)
        assertEquals(listOf("英文", "中文"), field.labels())
        field.window.decorView.click(R.id.editBtn)
        val input = field.next()
        // The input screen shows the same swapped labels, so the direction chosen on the field
        // screen is carried over.
        assertEquals(listOf("英文", "中文"), input.labels())
        val result = input.translate("aggregate demand")
        // After the swap, the English glossary term comes back as its single Chinese row.
        assertEquals(listOf("总需求"), result.rows(R.id.translateResult, R.id.translationResult))
    }

    @Test
    fun electronicsHasNoSwapAndTranslatesAsGeneral() {
        val field = launch(R.id.electronics)
        field.window.decorView.click(R.id.swopLanguage)
        // The refusal toast comes while the labels stay Chinese to English, so the swap was not
        // applied.
        assertEquals("暂不支持", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("中文", "英文"), field.labels())
        field.window.decorView.click(R.id.editBtn)
        val input = field.next()
        // Clearing toasts first makes the next check prove that the input screen raises its own
        // refusal, not the field screen's earlier one.
        ShadowToast.reset()
        input.window.decorView.click(R.id.swopLanguage)
        assertEquals("暂不支持", ShadowToast.getTextOfLatestToast())
        val result = input.translate("中央处理器")
        assertEquals(listOf("central processing unit"), result.rows(R.id.translateResult, R.id.translationResult))
    }
}
