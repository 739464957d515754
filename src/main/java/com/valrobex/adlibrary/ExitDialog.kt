/*
 * Shows a full-width confirm dialog at the bottom of the screen that hosts an "exit_page" ad. The
 * yes button finishes the owning activity. The ad is loaded when the dialog first builds its
 * content.
 */
package com.valrobex.adlibrary

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.valrobex.adlibrary.manager.AdController

class ExitDialog(val activity: FragmentActivity) : Dialog(activity, R.style.MyDialog) {
    private val adController: AdController = AdController(activity, "exit_page")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_back)

        val attributes = window?.attributes
        //设置宽度填充父控件
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置高度自适应内容高度
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //将dialog放在底部
        attributes?.gravity = Gravity.BOTTOM

        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.no).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.yes).setOnClickListener {
            activity.finish()
            dismiss()
        }
        // The container is set before showAd so that the ad has a place to render.
        adController.setContainer(findViewById<FrameLayout>(R.id.frameAd))
        adController.showAd()
    }

    /**
     * The ad is shown inside onCreate, which runs only once for each dialog instance, so later
     * calls to this method just redisplay the dialog without asking for a new ad.
     */
    fun showAd() {
        show()
    }
}
