// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_profession_field (that compiler plugin is gone).
package kotlinx.android.synthetic.main.activity_profession_field

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixravo.fanyi.R

/**
 * Shares its name with another layout's accessor, so the import decides which one a file uses.
 */
val Activity.goBack: View get() = findViewById(R.id.goBack)
val Activity.fieldProfessionText: TextView get() = findViewById(R.id.fieldProfessionText)
val Activity.swopLanguage: View get() = findViewById(R.id.swopLanguage)
/**
 * Like goBack and swopLanguage, this is a plain View, used only for clicks and visibility.
 */
val Activity.editBtn: View get() = findViewById(R.id.editBtn)
/**
 * Typed as ViewGroup so callers can add or walk child views.
 */
val Activity.commonlyView: ViewGroup get() = findViewById(R.id.commonlyView)
/**
 * The same icon and label pairs for source and target as on the translation screen, looked up
 * again on each read.
 */
val Activity.currentFromCountryIcon: ImageView get() = findViewById(R.id.currentFromCountryIcon)
val Activity.currentFromCountryLabel: TextView get() = findViewById(R.id.currentFromCountryLabel)
val Activity.currentToCountryIcon: ImageView get() = findViewById(R.id.currentToCountryIcon)
val Activity.currentToCountryLabel: TextView get() = findViewById(R.id.currentToCountryLabel)
