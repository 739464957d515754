package com.valrobex.translate

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AccountServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Idles the main looper, waiting for other threads (stand-in servers, SDK stand-ins), until [done] or the time is up. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/** Waits [ms] of real time for other threads, idling the main looper meanwhile. */
fun idleFor(ms: Long) {
    idleUntil(ms) { false }
}

/** Moves the main looper's clock on by [ms], running the delayed tasks that fall due. */
fun advance(ms: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/** The texts of the visible TextViews (buttons included) under [view], in layout order. */
fun textsOf(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
    else -> emptyList()
}

fun textsOf(activity: Activity): List<String> = textsOf(activity.window.decorView)

/** The dialogs showing now, newest last. */
fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

/** Makes the stand-in account server's user VIP for 30 days, or not VIP: only test code may. */
fun AccountServer.setVip(id: Long, vip: Boolean) {
    synchronized(lock) {
        val user = users[id] ?: return
        user.vip = if (vip) 1 else 0
        user.vipexpiretime = if (vip) SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            .format(Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)) else null
    }
}
