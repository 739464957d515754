/*
 * Extension helpers for logging, toasts, runtime permission prompts, MD5 hashing and Umeng
 * analytics events. The log helpers prefix the tag with "myLog," and default it to the receiver's
 * simple class name, and they log null text as "null". Both requestPermission variants return true
 * when nothing needs asking. Otherwise they show a dialog whose positive button starts the system
 * request, and they return false so the caller waits for onRequestPermissionsResult with the given
 * requestCode.
 */
package com.renlalio.baselibrary.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.BaseConstant
import java.security.MessageDigest

/**
 * 日志打印
 */
fun Any.dLog(text: String?, tag: String = this.javaClass.simpleName) {
    Log.d("myLog,$tag", text ?: "null")
}

/**
 * 日志打印
 */
fun Any.iLog(text: String?, tag: String = this.javaClass.simpleName) {
    Log.i("myLog,$tag", text ?: "null")
}

/**
 * 警告加打印
 */
fun Any.eLog(text: String?, tag: String = this.javaClass.simpleName) {
    Log.e("myLog,$tag", text ?: "null")
}

/**
 * A null context makes this a silent no-op.
 */
fun Any.toast(context: Context?, text: String) {
    if(context == null) {
        return
    }
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(text: String) {
    context?.run {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}

fun Context.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.longToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Fragment.requestPermission(permissions: Array<String>, requestCode: Int, msg: String): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true
    }
    // requireContext throws if the fragment is not attached, so call this only while it is.
    val flags = permissions.map { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }
    if (flags.all { it }) {
        return true
    } else {
        AlertDialog.Builder(requireContext())
            .setTitle("提示")
            .setMessage(msg)
            .setPositiveButton("去授权") { _, _ -> requestPermissions(permissions, requestCode) }
            .setNegativeButton("取消") { _, _ -> }
            .show()
    }
    // Also returned when the user taps cancel, with no later callback in that case.
    return false
}

fun Activity.requestPermission(permissions: Array<String>, requestCode: Int, msg: String): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true
    }
    val flags = permissions.map { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
    if (flags.all { it }) {
        return true
    } else {
        AlertDialog.Builder(this)
            .setMessage(msg)
            .setPositiveButton("去授权") { _, _ -> requestPermissions(permissions, requestCode) }
            .setNegativeButton("取消") { _, _ -> }
            .show()
    }
    return false
}

fun String.toMd5(): String {
    // Empty input is returned unchanged rather than hashed.
    if (isEmpty()) {
        return this
    }
    val instance = MessageDigest.getInstance("MD5")
    val digest = instance.digest(toByteArray())
    return try {
        val sb = StringBuilder()
        for (b in digest) {
            // Masking turns a signed byte into 0..255, and a single digit is zero-padded. For
            // example, byte -1 becomes "ff" and byte 10 becomes "0a", giving 32 lowercase hex
            // characters in all.
            var h = Integer.toHexString(b.toInt() and 0xFF)
            if (h.length == 1) {
                h = "0$h"
            }
            sb.append(h)
        }
        sb.toString()
    } catch (e: Exception) {
        ""
    }
}

fun clickStatistics(eventId: String) {
    // Uses the app-wide context held in BaseConstant rather than a caller-supplied one.
    MobclickAgent.onEvent(BaseConstant.context, eventId)
}
