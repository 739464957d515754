/*
 * Base activity that styles the status bar in onCreate through ImmersionBar. Subclasses choose the
 * bar colour and font shade by overriding the two open getters.
 */
package com.renlalio.baselibrary.ui

import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

abstract class StateActivity(contentLayoutId: Int) : AppCompatActivity(contentLayoutId) {
    /**
     * Read only in onCreate, so it must be set before that runs. When true, it forces light font
     * and ignores isStatusBarDarkFont.
     */
    var isWhite = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isWhite) {
            ImmersionBar.with(this)
                .statusBarColor(getStatusBarColor())
                .statusBarDarkFont(false)
                .init()
        } else {
            ImmersionBar.with(this)
                .statusBarColor(getStatusBarColor())
                .statusBarDarkFont(isStatusBarDarkFont())
                .init()
        }
    }

    @ColorRes
    protected open fun getStatusBarColor(): Int {
        return android.R.color.transparent
    }

    protected open fun isStatusBarDarkFont(): Boolean {
        return true
    }
}
