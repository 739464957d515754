/*
 * Builds the first-launch agreement dialog. Two clickable spans inside the notice text open the
 * policy pages through WebViewActivity, and each button runs the action stored by its setter with
 * this dialog as the argument.
 */
package com.renlalio.baselibrary.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.ui.WebViewActivity

/**
 * The user agreement and privacy policy dialog shown on first launch. The two links open the
 * pages; the buttons hand this dialog to the actions set with setOnPositiveClick (同意) and
 * setOnNegativeClick (不同意).
 */
class AgreementDialog(context: Context) : Dialog(context) {

    /**
     * Both actions stay null until they are set, so tapping a button that has no action does
     * nothing.
     */
    private var onPositiveClick: ((Dialog) -> Unit)? = null
    private var onNegativeClick: ((Dialog) -> Unit)? = null

    fun setOnPositiveClick(action: (Dialog) -> Unit) {
        onPositiveClick = action
    }

    fun setOnNegativeClick(action: (Dialog) -> Unit) {
        onNegativeClick = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature is requested before setContentView because a Dialog needs its
        // window features set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is 85% of the screen, e.g. a 1080 px screen gives 918 px, and the height
        // follows the content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.85).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        val userAgreement = SpannableString("《用户协议》")
        val privacyPolicy = SpannableString("《隐私政策》")
        // Each span covers the whole link text from 0 to its length, brackets included.
        userAgreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.gotoUserAgreement(context)
            }
        }, 0, userAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyPolicy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.goToPrivacyPolicy(context)
            }
        }, 0, privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.agreementText).apply {
            // The notice is assembled from plain parts and the two spans, so only the two titles
            // react to taps.
            text = SpannableStringBuilder()
                .append("感谢您使用${appName}！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读")
                .append(userAgreement)
                .append("和")
                .append(privacyPolicy)
                .append("，您同意并接受全部条款后方可开始使用我们的服务。")
            // Without LinkMovementMethod the ClickableSpan never receives taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        // Neither button dismisses the dialog by itself; an action that wants the dialog closed
        // must call dismiss on the dialog it receives.
        findViewById<TextView>(R.id.agreementPositive).setOnClickListener {
            onPositiveClick?.invoke(this)
        }
        findViewById<TextView>(R.id.agreementNegative).setOnClickListener {
            onNegativeClick?.invoke(this)
        }
    }
}
