/*
 * A title bar view that inflates its own layout and shows a title taken from the ActionBar title
 * attribute. When its context is itself an Activity, it also sets a dark-font status bar and makes
 * the back button finish that Activity. Callers reach the back button, title and action menu
 * through the getters. Asking for the right view also makes the menu visible.
 */
package com.renlalio.baselibrary.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class ActionBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBar)

        // Inflating comes first because every lookup below needs the inflated children.
        LayoutInflater.from(context).inflate(R.layout.item_action_bar, this, true)
        fitsSystemWindows = true

        // A context that only wraps an Activity fails this check, so the status bar setup and the
        // back-button handler are skipped.
        if (context is Activity) {
            context.apply {
                ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init()
                this@ActionBar.findViewById<ImageView>(R.id.goBack).setOnClickListener {
                    finish()
                }
            }
        }

        // If the attribute is unset, getString returns null and the title shows empty.
        findViewById<TextView>(R.id.titleText).text = typeArray.getString(R.styleable.ActionBar_title)

        typeArray.recycle()
    }

    fun setTitleContent(text: CharSequence) {
        findViewById<TextView>(R.id.titleText).text = text
    }

    fun getLeftView(): ImageView = findViewById(R.id.goBack)

    fun getCentreView(): TextView = findViewById(R.id.titleText)

    /**
     * Each call makes the menu visible, and nothing in this class hides it again.
     */
    fun getRightView(): ImageView {
        findViewById<ImageView>(R.id.actionMenu).visibility = VISIBLE
        return findViewById(R.id.actionMenu)
    }
}
