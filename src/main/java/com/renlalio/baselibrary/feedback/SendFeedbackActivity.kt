/*
 * Opens a mail draft with the typed feedback. The send button checks the text, then starts an
 * ACTION_SENDTO intent whose subject is the app label followed by 反馈.
 */
package com.renlalio.baselibrary.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.toast

/**
 * 意见反馈: the text the user writes is handed to the device's mail app, addressed to the
 * contact mailbox.
 */
class SendFeedbackActivity : AppCompatActivity(R.layout.activity_send_feedback) {

    companion object {
        private const val EMAIL = "contact@mail.example"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val editText = findViewById<EditText>(R.id.feedbackText)
        findViewById<TextView>(R.id.sendFeedback).setOnClickListener {
            val text = editText.text.toString()
            // Only a completely empty field is refused; text made only of spaces still passes.
            if (text.isEmpty()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            // A mailto: URI with ACTION_SENDTO limits the choice to apps that handle mail.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$EMAIL"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "${applicationInfo.loadLabel(packageManager)}反馈")
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // When no app accepts the intent, a toast is shown instead of the crash that
            // startActivity would otherwise cause.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                toast("未找到邮件应用")
            }
        }
    }
}
