/*
 * Robolectric tests of the home translation tab. They cover features that need a login, the count
 * of free field launches before a VIP prompt, and the language recognition dialog. Every test
 * starts from freshStart(), and the test that needs a user calls logIn() itself. The outcomes are
 * read from the activity that home started, through its shadow, and from the toasts and dialogs
 * shown.
 */
package com.ixravo.fanyi.ui.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.home
import com.ixravo.fanyi.TextJobs.idle
import com.ixravo.fanyi.TextJobs.logIn
import com.ixravo.fanyi.ui.activity.FieldProfessionActivity
import com.ixravo.fanyi.ui.activity.GeneralTranslationActivity
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.ui.LoginActivity
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FanyiFragmentTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun featuresNeedLogin() {
        val home = home()
        home.window.decorView.click(R.id.gtTranslation)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // Without a login, the tap shows the "log in first" toast and starts LoginActivity instead
        // of the feature.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun threeFreeLaunchesThenVipPromptGeneralStaysOpen() {
        logIn()
        val home = home()
        val view = home.window.decorView
        // nextStartedActivity takes the recorded start away. Each call of started() therefore
        // reports only what was launched since the previous call, or null.
        fun started() = shadowOf(home).nextStartedActivity?.component?.className
        // The three free launches are counted across field buttons: after three medicine launches,
        // the first novel launch is already refused.
        repeat(3) {
            view.click(R.id.medicine)
            assertEquals(FieldProfessionActivity::class.java.name, started())
        }
        view.click(R.id.novel)
        // The fourth field tap starts nothing and shows the VIP alert instead.
        assertNull(started())
        val prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("使用该功能需要开通VIP", shadowOf(prompt).message)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idle() runs the positive button's work before the check for the VIP screen class taken
        // from BaseConstant.
        idle()
        assertEquals(BaseConstant.newOpenVipActivity!!.name, started())
        // General translation is not counted, so it still opens after the limit.
        view.click(R.id.gtTranslation)
        assertEquals(GeneralTranslationActivity::class.java.name, started())
        // A VIP user is not counted or stopped.
        logIn(vip = true)
        view.click(R.id.electronics)
        assertEquals(FieldProfessionActivity::class.java.name, started())
    }

    @Test
    fun languageRecognitionDialog() {
        val view = home().window.decorView
        view.click(R.id.recognition)
        val input = shownDialogs().last()
        input.findViewById<EditText>(R.id.srcText).setText("ありがとうございます")
        input.findViewById<TextView>(R.id.clickRecognition).performClick()
        // The recognition answers later, so the test waits until a shown dialog holds the language
        // view.
        idleUntil { shownDialogs().any { it.findViewById<TextView>(R.id.recognitionLanguage) != null } }
        val result = shownDialogs().last()
        assertEquals("日语", result.findViewById<TextView>(R.id.recognitionLanguage).text.toString())
        result.findViewById<TextView>(R.id.reRecognition).performClick()
        // reRecognition closes the result dialog and leaves only the input dialog. distinct()
        // drops repeated entries of the same dialog.
        assertEquals(listOf(input), shownDialogs().distinct())
        // Digits and punctuation match no language, so the failure tip is shown.
        input.findViewById<EditText>(R.id.srcText).setText("12345 !?")
        input.findViewById<TextView>(R.id.clickRecognition).performClick()
        idleUntil { shownDialogs().any { it.findViewById<TextView>(R.id.recognitionFailTip) != null } }
        assertEquals("语种检测失败", shownDialogs().last().findViewById<TextView>(R.id.recognitionFailTip).text.toString())
    }
}
