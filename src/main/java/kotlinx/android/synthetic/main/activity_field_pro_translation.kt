// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_field_pro_translation (that compiler plugin is gone).
package kotlinx.android.synthetic.main.activity_field_pro_translation

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixravo.fanyi.R

/**
 * Looks the view up again on every read, with no caching, so it returns a view only after a layout
 * holding this id is set.
 */
val Activity.goBack: View get() = findViewById(R.id.goBack)
/**
 * Typed as a plain View, so only View members are reachable without a cast.
 */
val Activity.swopLanguage: View get() = findViewById(R.id.swopLanguage)
val Activity.startTranslation: View get() = findViewById(R.id.startTranslation)
/**
 * The text to translate is read from and written to this field.
 */
val Activity.inputText: EditText get() = findViewById(R.id.inputText)
/**
 * The source and target language each have an icon and a label pair.
 */
val Activity.currentFromCountryIcon: ImageView get() = findViewById(R.id.currentFromCountryIcon)
val Activity.currentFromCountryLabel: TextView get() = findViewById(R.id.currentFromCountryLabel)
val Activity.currentToCountryIcon: ImageView get() = findViewById(R.id.currentToCountryIcon)
val Activity.currentToCountryLabel: TextView get() = findViewById(R.id.currentToCountryLabel)
