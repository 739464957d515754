package com.ixravo.fanyi

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.baidu.tts.client.SpeechSynthesizer
import com.google.android.material.tabs.TabLayout
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.valrobex.translate.idleUntil
import com.valrobex.translate.setVip
import com.valrobex.translate.textsOf
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AccountServer
import stubs.server.StandInServers
import java.util.UUID

/** Helpers of the text translation tests (issue 6 jobs). */
object TextJobs {
    /** Stand-in servers on, nobody logged in (the login lives in a static LiveData across tests). */
    fun freshStart() {
        StandInServers.pointSettings()
        LoginBean.updateUserInfo("")
    }

    /** Registers and logs a new WeChat-type user in through RegisterLogin and the account stand-in. */
    fun logIn(vip: Boolean = false): LoginBean {
        val reg = RegisterLogin(RuntimeEnvironment.getApplication())
        val openid = "ttext-" + UUID.randomUUID()
        var done = false
        reg.thirdRegister(openid, "0", { done = true }, { done = true })
        idleUntil { done }
        var user: LoginBean? = null
        val login = { reg.doThirdlyLogin(openid, "0", { user = it }, {}); idleUntil { user != null } }
        login()
        if (vip) AccountServer.setVip(user!!.id, true).also { user = null; login() }
        return user!!
    }

    /** HomeActivity with the tab at [tab] selected by clicking it. */
    fun home(tab: Int = 0): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.homeTabLayout).getTabAt(tab)!!.view.performClick()
        idle()
        return home
    }

    /** Clicks [id] on the home tab [tab] and builds the screen it starts. */
    fun launch(id: Int, tab: Int = 0): Activity = home(tab).apply { window.decorView.click(id) }.next()

    /** Types [text] into a translation screen, clicks 翻译 and builds the result screen the answer starts. */
    fun Activity.translate(text: String): Activity {
        findViewById<EditText>(R.id.inputText).setText(text)
        window.decorView.click(R.id.startTranslation)
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        return next()
    }

    /** Builds the activity the given one started last, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun Activity.next(): Activity {
        val intent: Intent = shadowOf(this).nextStartedActivity!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** Clicks the view showing [text] under this view (or its nearest ancestor that takes clicks). */
    fun View.tap(text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(this) ?: error("no \"$text\" in ${textsOf(this)}")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        idle()
    }

    /** The text of the view [id] in each shown row of the list [list]. */
    fun Activity.rows(list: Int, id: Int): List<String> = findViewById<ViewGroup>(list).let { rv ->
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /**
     * Taps the speak button [id] and runs the due main-looper tasks one by one: true once its image [image] animates
     * and it stops only when nothing is left to run, i.e. after the last piece of the text is spoken.
     */
    fun View.speakAnimates(id: Int, image: Int = id): Boolean {
        findViewById<View>(id).performClick()
        val animation = findViewById<ImageView>(image).drawable as AnimationDrawable
        val looper = shadowOf(Looper.getMainLooper())
        while (!animation.isRunning && !looper.isIdle) looper.runOneTask()
        val started = animation.isRunning
        while (animation.isRunning && !looper.isIdle) looper.runOneTask()
        return (started && looper.isIdle).also { idle() }
    }

    /** The texts the speak buttons hand to TextToSpeech (through the Baidu TTS stand-in) while [action] runs. */
    fun spoken(action: () -> Unit): List<String> {
        val field = SpeechSynthesizer::class.java.getDeclaredField("tts").apply { isAccessible = true }
        fun said() = (field.get(SpeechSynthesizer.getInstance()) as TextToSpeech?)?.let { shadowOf(it).spokenTextList }.orEmpty()
        val before = said().size
        action()
        return said().drop(before)
    }
}
