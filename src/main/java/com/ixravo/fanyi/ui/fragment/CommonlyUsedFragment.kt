/*
 * Shows a list of phrase beans passed in through fragment arguments. Each row shows the source
 * text and its translation into the language held in LvYouFragment.toLanguage. getInstance packs
 * the beans and a category name into the Bundle, and the lazy properties unpack them on first use,
 * when onViewCreated builds an inline adapter. Each row can open the translation full screen,
 * speak it through HomeActivity while animating an icon, add or remove a collection entry under
 * the category, and fold or unfold its details; the adapter tracks fold state per bean. Tearing
 * down the view stops any speech.
 */
package com.ixravo.fanyi.ui.fragment

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.CommonSentences
import com.ixravo.fanyi.res.CommonSentencesBean
import com.ixravo.fanyi.ui.activity.FullScreenTextActivity
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.adapter.BaseViewHolder

class CommonlyUsedFragment : Fragment(R.layout.fragment_commonly_used) {

    /**
     * Falls back to "diningRoom" when no argument is present. valueOf throws
     * IllegalArgumentException if the stored name matches no LvyouFind constant; getInstance
     * stores type.name, so the value round-trips exactly.
     */
    private val type by lazy {
        val string = arguments?.getString(TYPE_K) ?: run { "diningRoom" }
        CommonSentences.LvyouFind.valueOf(string)
    }

    /**
     * Entries that are not CommonSentencesBean are dropped rather than failing. A missing array
     * gives an empty list and therefore zero rows.
     */
    private val listData: List<CommonSentencesBean> by lazy {
        arguments?.getParcelableArray(DATA_KEY)?.mapNotNull { it as? CommonSentencesBean }
            ?: emptyList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Captured so the adapter's object expression can reach the fragment's context and type,
        // since `this` there refers to the adapter.
        val fragment = this
        requireView().findViewById<RecyclerView>(R.id.commonlyRecyclerView).apply {
            layoutManager = LinearLayoutManager(fragment.context)
            adapter = object : RecyclerView.Adapter<BaseViewHolder>() {
                // Lives as long as this adapter, so fold state survives scrolling but not
                // recreation of the view. Lookup uses the bean's equals and hashCode, so equal
                // beans share one state.
                val unfolded = HashSet<CommonSentencesBean>()
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                    return BaseViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_commonly, parent, false)
                    )
                }

                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                    val bean = listData[position]
                    holder.setText(R.id.commonlyZhText, bean.zh)
                    holder.setText(
                        R.id.translateResult,
                        bean.getLanguageText(LvYouFragment.toLanguage)
                    )
                    // Listeners are replaced on every bind, so a recycled holder always acts on
                    // the bean it currently shows.
                    holder.getView<View>(R.id.amplification).setOnClickListener {
                        startActivity(
                            FullScreenTextActivity.getIntent(
                                fragment.context,
                                bean.getLanguageText(LvYouFragment.toLanguage)
                            )
                        )
                    }
                    val voicePlayIv = holder.getView<ImageView>(R.id.voicePlayIv)
                    val voicePlay = holder.getView<View>(R.id.voicePlay)
                    if (!HomeActivity.isSupportSpeak(LvYouFragment.toLanguage.language)) {
                        voicePlay.visibility = View.INVISIBLE
                    }
                    voicePlay.setOnClickListener {
                        // Read at tap time; if the icon is not an AnimationDrawable, speech still
                        // plays with no animation. Of the two callbacks, one starts the animation
                        // and the other stops it and rewinds it to frame 0 so the icon rests on
                        // its first frame. The frame-count check avoids selecting a frame in an
                        // empty animation.
                        val drawable = voicePlayIv.drawable as? AnimationDrawable
                        HomeActivity.speakText(
                            bean.getLanguageText(LvYouFragment.toLanguage),
                            {
                                drawable?.start()
                            }, {
                                drawable?.stop()
                                if (drawable != null && drawable.numberOfFrames > 0) {
                                    drawable.selectDrawable(0)
                                }
                            }
                        )

                    }
                    holder.getView<View>(R.id.collect).apply {
                        // Reflects membership in the whole collection, not only this category, and
                        // is refreshed on every bind.
                        isSelected = CommonSentences.getAllCollection().contains(bean)
                        setOnClickListener {
                            // The state is flipped first, and the new state then decides whether
                            // to put or remove the bean under this fragment's type.
                            it.isSelected = !it.isSelected
                            if (it.isSelected) {
                                CommonSentences.putCollect(fragment.type, bean)
                            } else {
                                CommonSentences.removeCollect(fragment.type, bean)
                            }
                        }
                    }
                    val foldView = holder.getView<View>(R.id.foldView)
                    val translateIds = holder.getView<View>(R.id.translateIds)
                    val bottomFun = holder.getView<View>(R.id.bottomFun)
                    // Shows or hides the translation and the action row together, based on
                    // foldView's selected state.
                    val foldAction = {
                        if (foldView.isSelected) {
                            translateIds.visibility = View.VISIBLE
                            bottomFun.visibility = View.VISIBLE
                        } else {
                            translateIds.visibility = View.GONE
                            bottomFun.visibility = View.GONE
                        }
                    }
                    // The fold state is kept per bean, as a recycled holder may have shown another
                    // one; at bind foldView's selected state and the visibility follow it.
                    // Selected means expanded.
                    foldView.isSelected = bean in unfolded
                    foldAction()
                    // A tap flips the selection, records it in unfolded so a rebind restores it,
                    // and then reapplies visibility.
                    foldView.setOnClickListener { itView ->
                        itView.isSelected = !itView.isSelected
                        if (itView.isSelected) unfolded.add(bean) else unfolded.remove(bean)
                        foldAction()
                    }
                }

                override fun getItemCount(): Int {
                    return listData.size
                }
            }
        }

    }

    /**
     * Speech is driven by HomeActivity rather than by this view, so it is stopped here to keep it
     * from outliving the list.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        HomeActivity.stopSpeak()
    }

    companion object {
        private const val TYPE_K = "type_k"
        private const val DATA_KEY = "data_k"
        /**
         * The list is copied into an array for the Bundle, which requires CommonSentencesBean to
         * be Parcelable.
         */
        fun getInstance(listData: List<CommonSentencesBean>, type: CommonSentences.LvyouFind) =
            CommonlyUsedFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray(DATA_KEY, listData.toTypedArray())
                    putString(TYPE_K, type.name)
                }
            }
    }


}
