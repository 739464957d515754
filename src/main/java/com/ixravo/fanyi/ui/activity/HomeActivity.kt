/*
 * Hosts a four-page home screen: a ViewPager whose adapter hands out fixed fragment instances, and
 * a TabLayout bound to it that shows one inflated icon-and-title view per tab. A back press either
 * finishes normally or shows an exit dialog, depending on the build channel. The companion object
 * owns one process-wide text-to-speech synthesizer, built on first use. speakText splits text into
 * numbered pieces for it, and its listener reports start and end through the callbacks of the
 * latest call.
 */
package com.ixravo.fanyi.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.GTLanguage
import com.ixravo.fanyi.ui.fragment.FanyiFragment
import com.ixravo.fanyi.ui.fragment.LvYouFragment
import com.ixravo.fanyi.ui.fragment.MorningReadFragment
import com.ixravo.fanyi.ui.fragment.MyFragment
import com.valrobex.adlibrary.ExitDialog
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.iLog
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : StateActivity(R.layout.activity_home) {

    // getItem returns these same four instances for the whole life of the activity. Their order
    // sets the tab order and is matched by index with itemTabIcon and itemTabTitle.
    private val fragments: Array<Fragment> = arrayOf(
        FanyiFragment(),
        LvYouFragment(),
        MorningReadFragment(),
        MyFragment()
    )

    private val itemTabIcon = arrayOf(
        R.drawable.selector_tab_fanyi,
        R.drawable.selector_tab_lvyou,
        R.drawable.selector_tab_zaodu,
        R.drawable.selector_tab_my
    )
    private val itemTabTitle = arrayOf("翻译", "旅游", "每日晨读", "我的")

    private val backDialog by lazy {
        ExitDialog(this@HomeActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //初始化ViewPager
        homeViewPager.adapter = object :
            FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            // The empty body means the adapter does not detach a page that leaves the kept range,
            // so its fragment keeps its view.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            }
        }
        //绑定TabLayout 与ViewPager
        homeTabLayout.setupWithViewPager(homeViewPager)
        //获取tab数量
        val tabCount = homeTabLayout.tabCount
        //给每个TabItem设置View
        for (i in 0 until tabCount) {
            // After setupWithViewPager the tab count equals getCount, 4 here, so i stays within
            // both resource arrays; getTabAt may return null, and the safe call below then skips
            // that tab.
            val tabAt = homeTabLayout.getTabAt(i)
            // attachToRoot is false, so the inflated view is not added to the TabLayout itself but
            // installed as the tab's custom view.
            LayoutInflater.from(this).inflate(R.layout.item_tab_view, homeTabLayout, false)
                .apply {
                    findViewById<ImageView>(R.id.tabItemIcon).setImageResource(itemTabIcon[i])
                    findViewById<TextView>(R.id.tabItemText).text = itemTabTitle[i]
                }.let {
                    tabAt?.customView = it
                }
        }
    }

    override fun onBackPressed() {
        // Only this channel value takes the default back behaviour; every other channel shows the
        // exit dialog instead of finishing.
        if (BaseConstant.channel == "_huawei") {
            super.onBackPressed()
        } else {
            backDialog.showAd()
        }
    }

    companion object {
        /**
         * The Lazy is kept as its own value so the delegate below can read it. The synthesizer is
         * configured, given its listener and initialised in online mode once, on the first access
         * from speakText or stopSpeak.
         */
        private val speechSynthesizerLazy = lazy {
            SpeechSynthesizer.getInstance().apply {
                //传入Context
                setContext(BaseConstant.context)
                //设置app信息
                setAppId("YOUR_BAIDU_TTS_APP_ID")
                setApiKey(
                    "YOUR_BAIDU_TTS_API_KEY",
                    "YOUR_BAIDU_TTS_SECRET_KEY"
                )
                //设置监听
                setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
                    override fun onSynthesizeStart(utteranceId: String?) {
                        iLog("onSynthesizeStart=${utteranceId}", "百度语音合成")
                    }

                    override fun onSynthesizeDataArrived(
                        utteranceId: String?,
                        p1: ByteArray?,
                        p2: Int,
                        p3: Int
                    ) {
                        iLog("onSynthesizeDataArrived", "百度语音合成")
                    }

                    override fun onSynthesizeFinish(utteranceId: String?) {
                        iLog("onSynthesizeFinish=${utteranceId}", "百度语音合成")
                    }

                    override fun onSpeechStart(utteranceId: String?) {
                        iLog("onSpeechStart=${utteranceId}", "百度语音合成")
                        // Runs the callback from the most recent speakText, once, as its first piece starts.
                        if (utteranceId == "0") startCall?.invoke()
                    }

                    override fun onSpeechProgressChanged(utteranceId: String?, p1: Int) {
                        iLog("onSpeechProgressChanged", "百度语音合成")
                    }

                    override fun onSpeechFinish(utteranceId: String?) {
                        iLog("onSpeechFinish=${utteranceId}", "百度语音合成")
                        // endCall fires only when the final piece finishes, so a split text
                        // reports its end once; for pieces "0", "1" and "2" that happens at "2".
                        if (utteranceId == lastUtteranceId) endCall?.invoke()
                    }

                    override fun onError(utteranceId: String?, p1: SpeechError?) {
                        iLog("onError=${utteranceId}", "百度语音合成")
                        // An error on any piece ends the call, whatever its id.
                        endCall?.invoke()
                    }
                })
                //初始化tts
                initTts(TtsMode.ONLINE)
                //关闭日志
                LoggerProxy.printable(false)
            }
        }

        private val speechSynthesizer by speechSynthesizerLazy

        /**
         * These hold the callbacks of the most recent speakText, and the listener reads them on
         * every event.
         */
        private var startCall: (() -> Unit)? = null
        private var endCall: (() -> Unit)? = null
        /** The utterance id of the last piece of the most recent speakText; its pieces are "0", "1", ... */
        private var lastUtteranceId = "0"

        /**
         * Stops current speech, queues the text in pieces of at most 60 characters with ids "0",
         * "1" and so on, and records the last id. It then tells the previous caller it ended
         * before storing the new callbacks. For example, 130 characters give pieces of 60, 60 and
         * 10 with ids "0" to "2", so lastUtteranceId becomes "2".
         */
        fun speakText(text: String, startCall: () -> Unit, endCall: () -> Unit) {
            speechSynthesizer.stop()
            fun splitText(text: String): Array<String> {
                //文本超过60字则按每60字分段
                return { str: String ->
                    val stringMaxSize = 60
                    var remaining: String = str
                    val result = ArrayList<String>()
                    // The loop runs while more than 60 characters remain, so a 120-character text
                    // leaves exactly 60 for the final add: two pieces and no empty one.
                    while (remaining.length > stringMaxSize) {
                        result.add(remaining.take(stringMaxSize))
                        // remaining always starts with its own first 60 characters, so this strips
                        // exactly those.
                        remaining = remaining.removePrefix(remaining.take(stringMaxSize))
                    }
                    if (remaining.isNotEmpty()) {
                        result.add(remaining)
                    }
                    result
                }.invoke(text).toTypedArray()
            }
            // Texts of 60 characters or fewer are sent as one piece with id "0".
            if (text.length > 60) {
                splitText(text).also { lastUtteranceId = "${it.size - 1}" }.mapIndexed { index, piece ->
                    speechSynthesizer.speak(piece, "$index")
                }
            } else {
                lastUtteranceId = "0"
                speechSynthesizer.speak(text, "0")
            }
            // This runs before the swap, so the caller whose speech was just stopped still gets
            // its end callback; on the first call it is null and nothing runs.
            this.endCall?.invoke()
            this.startCall = startCall
            this.endCall = endCall
        }
        /**
         * Stops playback without invoking endCall or clearing the stored callbacks.
         */
        fun stopSpeak() {
            speechSynthesizer.stop()
        }

        /**
         * Only the Chinese and English codes from GTLanguage are reported as speakable.
         */
        fun isSupportSpeak(languageCode: String): Boolean {
            return languageCode in listOf(
                GTLanguage.zh.language, GTLanguage.en.language
            )
        }
    }

}
