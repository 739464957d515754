// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_fullscreen_text (that compiler plugin is gone).
package kotlinx.android.synthetic.main.activity_fullscreen_text

import android.app.Activity
import android.widget.TextView
import com.ixravo.fanyi.R

val Activity.textContent: TextView get() = findViewById(R.id.textContent)
