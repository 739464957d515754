package com.renlalio.baselibrary.utils

import android.app.Dialog
import android.content.Context
import android.view.Window

/**
 * A dialog without a title whose content is the given layout.
 */
fun createDialog(context: Context, layoutRes: Int): Dialog {
    return Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutRes)
    }
}
