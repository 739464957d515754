/*
 * Travel-phrase home screen that lets the user choose a target language and then open phrase
 * categories or the saved collection. The choice is stored in the companion's toLanguage, which
 * CommonlyUsedFragment reads when binding rows, so rows bound after a change use the new language.
 * getChooseLanguageDialog builds a bottom sheet with one tile per CommonLanguage value in a
 * two-column grid, marks the current language, and writes the user's pick back to toLanguage.
 * onViewCreated sets up an ad controller and wires each button to log a click event before
 * navigating. onResume shows the ad only on the first resume of this instance.
 */
package com.ixravo.fanyi.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.CommonLanguage
import com.ixravo.fanyi.res.CommonSentences
import com.ixravo.fanyi.ui.activity.CommonlyCollectionActivity
import com.ixravo.fanyi.ui.activity.CommonlyUsedActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valrobex.adlibrary.manager.AdController
import com.renlalio.baselibrary.utils.clickStatistics

class LvYouFragment : Fragment(R.layout.fragment_lvyou) {

    /**
     * Stays null if the fragment had no activity at view creation, in which case no ad is shown.
     */
    private var adController: AdController? = null

    /**
     * Built on the first tap and reused for the fragment's lifetime; a null result from a missing
     * context is cached too. No change callback is passed, so only toLanguage and the dialog
     * header update.
     */
    private val languageDialog by lazy {
        getChooseLanguageDialog(context)
    }
    /**
     * Limits the ad to one showing per fragment instance.
     */
    private var isFirst = true

    companion object {
        /**
         * A single static value shared by every screen that reads it. It starts as en, and the
         * code here does not persist it.
         */
        var toLanguage: CommonLanguage = CommonLanguage.en

        /**
         * Returns null when context is null. When given, change runs after toLanguage and the
         * header have been updated and before the sheet closes.
         */
        fun getChooseLanguageDialog(
            context: Context?,
            change: ((CommonLanguage) -> Unit)? = null
        ): Dialog? {
            return context?.let {
                BottomSheetDialog(it).apply {
                    setContentView(R.layout.dialog_choose_lanuage)
                    val dialog = this
                    val dialogContent = findViewById<ViewGroup>(R.id.dialogContent)
                    // The language grid is inflated without attaching, filled with tiles, and then
                    // added to dialogContent.
                    LayoutInflater.from(dialogContent?.context)
                        .inflate(R.layout.content_general_language, dialogContent, false)
                        .let { it as? ViewGroup }.apply {
                            val viewParent = this
                            for (i in 0 until CommonLanguage.values().size) {
                                val language = CommonLanguage.values()[i]
                                // Read before this tile is added, so it equals the tile's index.
                                // For example, index 0 gets no margins, 1 gets a 13dp start
                                // margin, 2 gets an 8dp top margin, and 3 gets both. A missing
                                // density yields zero margins.
                                val childCount = viewParent?.childCount ?: 0
                                LayoutInflater.from(dialogContent?.context)
                                    .inflate(R.layout.item_language_choose, viewParent, false)
                                    ?.apply {
                                        findViewById<ImageView>(
                                            R.id.nationalFlag
                                        )?.setImageResource(language.icon)
                                        findViewById<TextView>(R.id.language)?.text =
                                            language.countryName
                                        // Two-column grid: offset the right column and every row after the first
                                        (this.layoutParams as? GridLayout.LayoutParams)?.apply {
                                            if (childCount % 2 == 1) {
                                                marginStart =
                                                    (13 * (it.resources?.displayMetrics?.density
                                                        ?: 0f)).toInt()
                                            }
                                            if (childCount >= 2) {
                                                topMargin =
                                                    (8 * (it.resources?.displayMetrics?.density
                                                        ?: 0f)).toInt()
                                            }
                                        }.let {
                                            // Writing the params back makes the changed margins
                                            // reach the view.
                                            this@apply.layoutParams = it
                                        }
                                        // Marks the current language's tile and the header when
                                        // the sheet is built. Later changes made in this sheet are
                                        // applied by the click handler below.
                                        if (toLanguage == language) {
                                            dialog.findViewById<TextView>(R.id.currentCountry)?.text =
                                                language.countryName
                                            isSelected = true
                                        }
                                        // Clears selection on every tile in the grid so only the
                                        // tapped one stays selected. It then updates the shared
                                        // language, the header and the optional callback, and
                                        // dismisses the sheet.
                                        setOnClickListener {
                                            for (per in 0 until (viewParent?.childCount ?: 0)) {
                                                viewParent?.getChildAt(per)?.apply {
                                                    if (this.isSelected) {
                                                        this.isSelected = false
                                                    }
                                                }
                                            }
                                            it.isSelected = true
                                            toLanguage = language
                                            dialog.findViewById<TextView>(R.id.currentCountry)?.text =
                                                language.countryName
                                            change?.invoke(language)
                                            dismiss()
                                        }
                                    }.let {
                                        viewParent?.addView(it)
                                    }
                            }
                        }.let {
                            dialogContent?.addView(it)
                        }
                    findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the controller to the activity's ad container under the "travel_page" placement.
        activity?.let {
            adController = AdController(it, "travel_page").setContainer(
                it.findViewById<LinearLayout>(R.id.lvyouAdView)
            )
        }
        // The isShowing check keeps repeated taps from showing the cached dialog twice.
        requireView().findViewById<RelativeLayout>(R.id.languageChange).setOnClickListener {
            clickStatistics("11001_country_switching")
            languageDialog?.apply {
                if (!isShowing) {
                    show()
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.collectE).setOnClickListener {
            clickStatistics("11002_vocabulary_collection")
            startActivity(Intent(context, CommonlyCollectionActivity::class.java))
        }
        // Each category button logs its own event and opens CommonlyUsedActivity with the matching
        // LvyouFind constant.
        requireView().findViewById<LinearLayout>(R.id.diningRoom).setOnClickListener {
            clickStatistics("11003_restaurant")

            startActivity(
                CommonlyUsedActivity.getIntent(
                    context,
                    CommonSentences.LvyouFind.diningRoom
                )
            )
        }
        requireView().findViewById<LinearLayout>(R.id.traffic).setOnClickListener {
            clickStatistics("11006_traffic")

            startActivity(
                CommonlyUsedActivity.getIntent(
                    context,
                    CommonSentences.LvyouFind.traffic
                )
            )
        }
        requireView().findViewById<LinearLayout>(R.id.necessary).setOnClickListener {
            clickStatistics("11007_travel_essentials")

            startActivity(
                CommonlyUsedActivity.getIntent(
                    context,
                    CommonSentences.LvyouFind.necessary
                )
            )
        }
        requireView().findViewById<LinearLayout>(R.id.shopping).setOnClickListener {
            clickStatistics("11004_shopping")
            startActivity(
                CommonlyUsedActivity.getIntent(
                    context,
                    CommonSentences.LvyouFind.shopping
                )
            )
        }
        requireView().findViewById<LinearLayout>(R.id.accommodation).setOnClickListener {
            clickStatistics("11005_put_up")
            startActivity(
                CommonlyUsedActivity.getIntent(
                    context,
                    CommonSentences.LvyouFind.accommodation
                )
            )
        }
    }

    /**
     * Later resumes, such as returning from a category screen, do not show the ad again.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            adController?.showAd()
        }
    }

}
