/*
 * Checks the general translation screen from a reset, logged-in start. An empty input is refused
 * with a toast and opens nothing. A two-line input comes back as one source row and one translated
 * row per line. Target and source languages picked in the chooser sheets decide what a swap does,
 * and a swap with the automatic source is refused with both labels left unchanged.
 */
package com.ixravo.fanyi.ui.activity

import com.ixravo.fanyi.R
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.launch
import com.ixravo.fanyi.TextJobs.logIn
import com.ixravo.fanyi.TextJobs.rows
import com.ixravo.fanyi.TextJobs.tap
import com.ixravo.fanyi.TextJobs.text
import com.ixravo.fanyi.TextJobs.translate
import com.valrobex.translate.shownDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GeneralTranslationActivityTest {
    @Before
    fun setUp() {
        freshStart()
        logIn()
    }

    @Test
    fun twoLinesInTwoRowsOut() {
        val gt = launch(R.id.gtTranslation)
        gt.window.decorView.click(R.id.startTranslation)
        assertEquals("请输入需要翻译的内容", ShadowToast.getTextOfLatestToast())
        // No started activity shows that the empty-input refusal happens before any navigation.
        assertNull(shadowOf(gt).nextStartedActivity)
        // '+', '&', '=' and '%' must be signed as typed, not as sent on the wire.
        val input = "请给我菜单。\n中央处理器 + 内存 = 100% & 谢谢"
        val result = gt.translate(input)
        // textKey keeps the whole input, newline included, while the result list splits it into
        // one row per line.
        assertEquals(input, result.text(R.id.textKey))
        assertEquals(input.split("\n"), result.rows(R.id.translateResult, R.id.srcText))
        assertEquals(
            listOf("The menu, please.", "central processing unit + 内存 = 100% & Thank you"),
            result.rows(R.id.translateResult, R.id.translationResult)
        )
    }

    @Test
    fun chooseAndSwapLanguagesRefusedFromAuto() {
        val gt = launch(R.id.gtTranslation)
        val view = gt.window.decorView
        fun labels() = listOf(gt.text(R.id.currentFromCountryLabel), gt.text(R.id.currentToCountryLabel))
        view.click(R.id.toLanguage)
        // The last shown dialog is the chooser the click just opened; tap picks the entry with
        // that text.
        shownDialogs().last().window!!.decorView.tap("日语")
        view.click(R.id.swopLanguage)
        // With Japanese as target, the swap gives Japanese to Chinese.
        assertEquals(listOf("日语", "中文"), labels())
        view.click(R.id.fromLanguage)
        shownDialogs().last().window!!.decorView.tap("自动")
        view.click(R.id.swopLanguage)
        // A swap would put the automatic option on the target side, and the screen refuses it with
        // this toast.
        assertEquals("目标语言不支持自动识别", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("自动", "中文"), labels())
        // The automatic source still translates the Japanese input into the Chinese target.
        assertEquals(listOf("谢谢"), gt.translate("ありがとうございます").rows(R.id.translateResult, R.id.translationResult))
    }
}
