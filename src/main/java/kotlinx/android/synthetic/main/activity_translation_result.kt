// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_translation_result (that compiler plugin is gone).
package kotlinx.android.synthetic.main.activity_translation_result

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R

val Activity.goBack: View get() = findViewById(R.id.goBack)
val Activity.textKey: TextView get() = findViewById(R.id.textKey)
val Activity.translateResult: RecyclerView get() = findViewById(R.id.translateResult)
