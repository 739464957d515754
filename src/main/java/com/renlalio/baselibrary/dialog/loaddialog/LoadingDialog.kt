/*
 * Wraps a plain Dialog that holds the loading layout. Each setter changes that dialog and returns
 * this wrapper, and show and dismiss pass straight through to it.
 */
package com.renlalio.baselibrary.dialog.loaddialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.renlalio.baselibrary.R

/**
 * A progress dialog with a line of text. The setters return this LoadingDialog so calls chain:
 * `LoadingDialog(ctx).setTitleText("加载中...")?.setCancelable(false)?.show()`.
 */
class LoadingDialog(context: Context) {

    /**
     * The dialog and its content are set up in the constructor, so setTitleText can find
     * loadingTitle before show is called.
     */
    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setTitleText(text: String): LoadingDialog {
        dialog.findViewById<TextView>(R.id.loadingTitle).text = text
        return this
    }

    fun setCancelable(flag: Boolean): LoadingDialog {
        dialog.setCancelable(flag)
        return this
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
