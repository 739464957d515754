/*
 * Robolectric test of the morning reading tab. The list shows an ad row first, then one row for
 * every fifth quote, each with English text, its Chinese text, a speak button and a background
 * image. The test checks the text pairing, the speaking, and that images still show after
 * image_host points to a path that is gone and the rows are bound again. Native graphics are used
 * so that the image files can be decoded.
 */
package com.ixravo.fanyi.ui.fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.home
import com.ixravo.fanyi.TextJobs.idle
import com.ixravo.fanyi.res.MorningReadContent
import com.ixravo.fanyi.TextJobs.spoken
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.translate.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandInServers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // cached images are decoded from their files
class MorningReadFragmentTest {
    @Test
    fun fifthOfQuotesSpokenWithCachedImages() {
        freshStart()
        val list = home(2).findViewById<RecyclerView>(R.id.morningRecyclerView)
        val quotes = MorningReadContent.morningReadContent
        // For example, with 50 quotes, 50 / 5 = 10 quote rows plus the ad row make 11.
        assertEquals(quotes.size / 5 + 1, list.adapter!!.itemCount) // the ad row and one row per sampled quote
        val row = list.getChildAt(1) // row 0 holds the ad
        val en = row.findViewById<TextView>(R.id.enText).text.toString()
        // single() fails unless the shown English occurs exactly once in the content, and its
        // Chinese must match the row's zhText.
        assertEquals(quotes.single { it.enText == en }.zhText, row.findViewById<TextView>(R.id.zhText).text.toString())
        // The English is spoken in pieces of 60 characters, so a text of 130 characters gives 60,
        // 60 and 10.
        assertEquals(en.chunked(60), spoken { row.click(R.id.ttsPlay) })
        fun pictures() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<ImageView>(R.id.readBg) }
        assertTrue(idleUntil { pictures().all { it.drawable != null } })
        // With the image host gone, the shown rows bound again still get their pictures: the saved copies.
        SPUtil.getInstance().putString("image_host", StandInServers.start() + "/gone")
        // The drawables are cleared first, so the later non-null check only sees images set by the
        // new binding.
        pictures().forEach { it.setImageDrawable(null) }
        list.adapter!!.notifyDataSetChanged()
        idle()
        assertTrue(pictures().isNotEmpty() && idleUntil { pictures().all { it.drawable != null } })
    }
}
