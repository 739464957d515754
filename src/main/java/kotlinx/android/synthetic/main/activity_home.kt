// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_home (that compiler plugin is gone).
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixravo.fanyi.R

val Activity.homeViewPager: ViewPager get() = findViewById(R.id.homeViewPager)
val Activity.homeTabLayout: TabLayout get() = findViewById(R.id.homeTabLayout)
