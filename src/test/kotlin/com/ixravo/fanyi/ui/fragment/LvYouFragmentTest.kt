/*
 * Robolectric tests of the travel tab, with home opened on tab 1. They cover phrases listed by
 * category in a chosen target language, folding and speaking rows, and the collection of saved
 * phrases. The language chosen on the tab decides what the category screens and the collection
 * show. Collected phrases stay stored across tests, so a test that fills the collection removes
 * its entries again. Speech is checked through the texts handed to the synthesizer, and rows in
 * Japanese show no speak button.
 */
package com.ixravo.fanyi.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.CommonLanguage
import com.ixravo.fanyi.res.CommonSentences
import com.ixravo.fanyi.TextJobs.click
import com.ixravo.fanyi.TextJobs.freshStart
import com.ixravo.fanyi.TextJobs.home
import com.ixravo.fanyi.TextJobs.idle
import com.ixravo.fanyi.TextJobs.next
import com.ixravo.fanyi.TextJobs.rows
import com.ixravo.fanyi.TextJobs.speakAnimates
import com.ixravo.fanyi.TextJobs.spoken
import com.ixravo.fanyi.TextJobs.tap
import com.ixravo.fanyi.TextJobs.text
import com.valrobex.translate.advance
import com.valrobex.translate.shownDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LvYouFragmentTest {
    @Test
    fun phrasesByCategoryCollectedAndListed() {
        freshStart()
        val home = home(1)
        val lvyou = home.window.decorView
        lvyou.click(R.id.languageChange)
        // Choosing 日语 closes the dialog and makes Japanese the target language of the category
        // screens opened next.
        shownDialogs().last().window!!.decorView.tap("日语")
        assertTrue(shownDialogs().isEmpty())

        lvyou.click(R.id.diningRoom)
        // The dining screen is cast to FragmentActivity because its pager pages are fragments.
        val used = home.next() as FragmentActivity
        assertEquals("餐厅", used.text(R.id.titleText))
        val tabs = used.findViewById<TabLayout>(R.id.commonlyTabLayout)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text.toString() }
        // The tab order is not fixed by the test, only the set of titles. Later steps therefore
        // look a tab up with indexOf.
        assertEquals(setOf("订位", "点菜", "结账"), titles.toSet())
        tabs.getTabAt(titles.indexOf("点菜"))!!.view.performClick()
        // Advancing 1000 ms lets the tab change reach the pager before its current item is
        // compared.
        advance(1000)
        val pager = used.findViewById<ViewPager>(R.id.commonlyViewPager)
        assertEquals(titles.indexOf("点菜"), pager.currentItem)
        // instantiateItem gives the fragment that the adapter holds for the current position, and
        // the phrase list is in that fragment's view.
        val page = (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView()
        val row = page.findViewById<RecyclerView>(R.id.commonlyRecyclerView).getChildAt(0)
        assertEquals("请给我菜单。", row.findViewById<TextView>(R.id.commonlyZhText).text.toString())
        assertEquals("メニューをください。", row.findViewById<TextView>(R.id.translateResult).text.toString())
        // Rows start folded: the translation block stays GONE until foldView is clicked.
        assertEquals(View.GONE, row.findViewById<View>(R.id.translateIds).visibility)
        row.click(R.id.foldView)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.translateIds).visibility)
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.voicePlay).visibility) // Japanese is not spoken
        // Amplification opens the full-screen text with the translation, not the Chinese sentence.
        row.click(R.id.amplification)
        assertEquals("メニューをください。", used.next().text(R.id.textContent))
        row.click(R.id.collect)
        assertTrue(row.findViewById<View>(R.id.collect).isSelected)

        // The collection opens in the language chosen on the tab and lists the sentence collected
        // above.
        lvyou.click(R.id.collectE)
        val collection = home.next()
        assertEquals("日语", collection.text(R.id.countryName))
        assertEquals(listOf("请给我菜单。"), collection.rows(R.id.collectionRecycleView, R.id.commonlyZhText))
        // Changing the collection's language to 英语 loads the same sentence in English once idle()
        // has run.
        collection.window.decorView.click(R.id.changLanguage)
        shownDialogs().last().window!!.decorView.tap("英语")
        idle()
        assertEquals(listOf("The menu, please."), collection.rows(R.id.collectionRecycleView, R.id.translateResult))
        val item = collection.findViewById<RecyclerView>(R.id.collectionRecycleView).getChildAt(0)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.voicePlay).visibility) // English is spoken
        // In English, the row's speak button is shown, and the one text spoken is the translation.
        assertEquals(listOf("The menu, please."), spoken { assertTrue(item.speakAnimates(R.id.voicePlay, R.id.voicePlayIv)) })
        // Uncollecting from the collection clears the mark, so reopening the collection shows an
        // empty list.
        item.click(R.id.collect)
        assertFalse(item.findViewById<View>(R.id.collect).isSelected)
        lvyou.click(R.id.collectE)
        assertEquals(emptyList<String>(), home.next().rows(R.id.collectionRecycleView, R.id.commonlyZhText))
    }

    @Test
    fun foldStaysWithItsSentenceWhenRowsAreReused() {
        freshStart()
        // Every phrase of every category is collected, flattened per category, so the list is long
        // enough to scroll and reuse row views.
        val all = CommonSentences.LvyouFind.values().associateWith { it.getLvyouData().values.flatten().toTypedArray() }
        all.forEach { (type, beans) -> CommonSentences.putCollect(type, *beans) }
        val home = home(1)
        home.window.decorView.click(R.id.collectE)
        val list = home.next().findViewById<RecyclerView>(R.id.collectionRecycleView)
        // unfolded() gives the Chinese texts of the attached rows whose translation block is
        // visible.
        fun unfolded() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.translateIds).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.commonlyZhText).text.toString() }
        val first = list.getChildAt(0).apply { click(R.id.foldView) }.findViewById<TextView>(R.id.commonlyZhText).text.toString()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        // After a scroll to the end, no visible row is unfolded. A reused view must not carry the
        // unfolded state over to another sentence.
        assertEquals(emptyList<String>(), unfolded())
        list.scrollToPosition(0)
        idle()
        // Back at the top, only the sentence that was unfolded is unfolded again, so the fold
        // state follows the sentence rather than the view.
        assertEquals(listOf(first), unfolded())
        all.forEach { (type, beans) -> CommonSentences.removeCollect(type, *beans) } // the collection is kept across tests
    }

    @Test
    fun trafficPhraseSpeakButtonAnimates() {
        freshStart()
        // The companion's toLanguage is set to English directly rather than through the language
        // dialog, because only rows in English are spoken.
        LvYouFragment.toLanguage = CommonLanguage.en
        val home = home(1)
        home.window.decorView.click(R.id.traffic)
        val pager = home.next().findViewById<ViewPager>(R.id.commonlyViewPager)
        // The first page of the traffic pager is used, and its first row.
        val row = (pager.adapter!!.instantiateItem(pager, 0) as Fragment).requireView().findViewById<RecyclerView>(R.id.commonlyRecyclerView).getChildAt(0)
        row.click(R.id.foldView)
        // One press of the speak button hands exactly one text to the synthesizer.
        assertEquals(1, spoken { assertTrue(row.speakAnimates(R.id.voicePlay, R.id.voicePlayIv)) }.size)
    }
}
