/*
 * Drives SendFeedbackActivity through Robolectric. A tap on sendFeedback while the text is empty
 * must only toast and start nothing. Once feedbackText holds text, the same tap must start a
 * SENDTO mail intent with that text as its body and a fixed subject.
 */
package com.renlalio.baselibrary.feedback

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.renlalio.baselibrary.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SendFeedbackActivityTest {
    @Test
    fun refusesEmptyAndMailsFilledFeedback() {
        val screen = Robolectric.buildActivity(SendFeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.sendFeedback).performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        // nextStartedActivity pops the recorded intent, so this null shows the empty tap started
        // nothing, and the later read sees only the mail intent from the second tap.
        assertNull(shadowOf(screen).nextStartedActivity)
        screen.findViewById<EditText>(R.id.feedbackText).setText("识别很准")
        screen.findViewById<View>(R.id.sendFeedback).performClick()
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:contact@mail.example", mail.dataString)
        assertEquals("识别很准", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("出国翻译反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
