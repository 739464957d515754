/*
 * Shows one agreement text, chosen by an AgreementType carried in the launching intent. Callers
 * build that intent with getIntent, which stores the enum's name. onCreate turns the name back
 * into the enum and, for fuwu, sets the title and fills the content view from a formatted string
 * resource. The back icon finishes the screen.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class AgreementContentActivity : AppCompatActivity() {

    companion object {
        private const val TYPE_KEY = "agreement_flag"
        private const val COMPANY_NAME: String = "示例集团"
        /**
         * Stores type.name rather than the enum itself, so onCreate must convert it back with
         * AgreementType.valueOf on the same enum.
         */
        fun getIntent(context: Context?, type: AgreementType): Intent {
            val intent = Intent(context, AgreementContentActivity::class.java)
            intent.putExtra(TYPE_KEY, type.name)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_content_base)
        ImmersionBar.with(this).init()
        // A missing extra falls back to fuwu. A name that matches no AgreementType constant makes
        // valueOf throw IllegalArgumentException.
        val agreementType = intent.getStringExtra(TYPE_KEY)?.let { AgreementType.valueOf(it) }
            ?: AgreementType.fuwu
        when (agreementType) {
            AgreementType.fuwu -> {
                findViewById<TextView>(R.id.titleText).text = "服务协议"
                fuwu()
            }
            else -> {
            }
        }
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
    }


    /**
     * 协议内容
     */
    private fun fuwu() {
        // The format arguments fill the resource's placeholders in order: the app label first,
        // then the company name.
        findViewById<TextView>(R.id.agreementContent).text = getString(
            R.string.userAgreement,
            packageManager.getApplicationLabel(applicationInfo),
            COMPANY_NAME
        )
    }


    /**
     * 隐私声明
     */
    private fun yinSi() {
        findViewById<TextView>(R.id.agreementContent).text = getString(
            R.string.privacyStatement,
            packageManager.getApplicationLabel(applicationInfo),
            COMPANY_NAME,
            "contact@mail.example"
        )
    }

    /**
     * 续费协议
     */
    private fun xuFei() {
        findViewById<TextView>(R.id.agreementContent).text = getString(
            R.string.xuFei,
            packageManager.getApplicationLabel(applicationInfo),
            COMPANY_NAME,
            "contact@mail.example"
        )
    }

}
