package com.valrobex.translate

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandInServers
import java.io.File

/**
 * The start (README): runs the app in its host. The stand-in servers start on 127.0.0.1 and the
 * server settings point at them; Robolectric has created AppApplication from the manifest, and the
 * manifest's launcher intent starts its activity. Prints what shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Stand-in servers: " + StandInServers.pointSettings())
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(cls, launch).setup().get()
        idleFor(3000)
        advance(3000)
        // Follow the screens the app starts on its own until one settles.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            idleFor(2000)
            advance(3000)
        }
        println("Application: ${app.javaClass.name}")
        println("Activity showing: ${activity.javaClass.name}")
        println("Texts on screen: ${textsOf(activity)}")
        val dialogs = shownDialogs()
        dialogs.forEach { println("Dialog ${it.javaClass.name}: ${textsOf(it.window!!.decorView)}") }

        val decor = activity.window.decorView
        if (decor.width > 0 && decor.height > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            decor.draw(canvas)
            dialogs.forEach {
                val d = it.window!!.decorView
                canvas.save()
                canvas.translate((decor.width - d.width) / 2f, (decor.height - d.height) / 2f)
                d.draw(canvas)
                canvas.restore()
            }
            val out = File("target/start.png").apply { parentFile.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
