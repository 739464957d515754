/*
 * Shows the common sentences of one category, chosen by the enum name passed through getIntent.
 * Each group gets a tab and a page holding a CommonlyUsedFragment. Pages and tab titles are both
 * picked by index into the keys of the category's data map, so they line up only while that map
 * keeps its key order.
 */
package com.ixravo.fanyi.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.CommonSentences
import com.ixravo.fanyi.ui.fragment.CommonlyUsedFragment
import com.google.android.material.tabs.TabLayout
import com.renlalio.baselibrary.ui.StateActivity

class CommonlyUsedActivity : StateActivity(R.layout.activity_commonly_used) {

    private val type by lazy {
        // A missing extra falls back to diningRoom; a name that is not an enum constant makes
        // valueOf throw.
        CommonSentences.LvyouFind.valueOf(intent?.getStringExtra(TYPE_KEY) ?: "diningRoom")
    }
    private val commonlyData by lazy {
        type.getLvyouData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titleText).text=type.title
        findViewById<ViewPager>(R.id.commonlyViewPager).adapter=object :FragmentPagerAdapter(supportFragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
            override fun getCount() = commonlyData.keys.size

            override fun getItem(position: Int): Fragment {
                val title=commonlyData.keys.toList()[position]
                // A group with a null value gets an empty Fragment, so the page count stays equal
                // to the key count.
                return commonlyData[title]?.let { CommonlyUsedFragment.getInstance(it,type) } ?: Fragment()
            }
        }
        findViewById<TabLayout>(R.id.commonlyTabLayout).setupWithViewPager(findViewById(R.id.commonlyViewPager))
        // Runs after setupWithViewPager, which creates one tab per adapter page; each tab then
        // gets a custom view titled with the key at its index.
        for (i in 0 until findViewById<TabLayout>(R.id.commonlyTabLayout).tabCount){
            findViewById<TabLayout>(R.id.commonlyTabLayout).getTabAt(i)?.apply {
                val view=LayoutInflater.from(this@CommonlyUsedActivity).inflate(R.layout.item_commonly_tab,findViewById<TabLayout>(R.id.commonlyTabLayout),false)
                view.findViewById<TextView>(R.id.tabTitle).text=commonlyData.keys.toList()[i]
                customView=view
            }
        }
    }

    companion object {
        private const val TYPE_KEY="type_k"
        fun getIntent(context: Context?,type:CommonSentences.LvyouFind): Intent? {
            // A null context gives a null intent, which callers must handle.
            if(context==null)return null
            val intent=Intent(context,CommonlyUsedActivity::class.java)
            intent.putExtra(TYPE_KEY,type.name)
            return intent
        }
    }
}
