/*
 * Lists the user's collected common sentences, each with its Chinese text and its translation into
 * LvYouFragment.toLanguage. For each row the user can play the translation aloud, view it full
 * screen, fold it, or uncollect and recollect it, and the header lets the user switch the
 * language. Rows are bound from listData, while getCollectionFromType looks up each sentence's
 * category in mapData so that collect clicks can pass that category to CommonSentences. Picking a
 * language in the dialog relabels the header and rebinds every row, and any speech a row started
 * is stopped when the activity is destroyed.
 */
package com.ixravo.fanyi.ui.activity

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.CommonSentences
import com.ixravo.fanyi.res.CommonSentencesBean
import com.ixravo.fanyi.ui.fragment.LvYouFragment
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.baselibrary.ui.StateActivity

class CommonlyCollectionActivity : StateActivity(R.layout.activity_commonly_collection) {
    /**
     * Collected sentences grouped by category, read only by getCollectionFromType to find a
     * sentence's category.
     */
    private val mapData by lazy {
        CommonSentences.getMapAllCollection()
    }
    /**
     * Row source for the adapter: position n binds listData[n], and the item count is its size.
     */
    private val listData by lazy {
        CommonSentences.getAllCollection()
    }

    /**
     * Built on the first click of the language switcher. The callback shows the chosen language's
     * name and icon in the header, then rebinds every row so that each row reads
     * LvYouFragment.toLanguage again.
     */
    private val languageDialog: Dialog? by lazy {
        LvYouFragment.getChooseLanguageDialog(this) {
            findViewById<TextView>(R.id.countryName)?.text = it.countryName
            findViewById<ImageView>(R.id.countryIcon)?.setImageResource(it.icon)

            adapter.notifyDataSetChanged()
        }
    }

    private val adapter by lazy {
        object :RecyclerView.Adapter<BaseViewHolder>(){
            /**
             * Rows not in this set are folded, so every row starts folded.
             */
            val unfolded = HashSet<CommonSentencesBean>()
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseViewHolder {
                val view=LayoutInflater.from(parent.context).inflate(R.layout.item_commonly,parent,false)
                return BaseViewHolder(view)
            }

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val item=listData[position]
                // Category of this sentence, or null when no category in mapData holds it; it is
                // captured here for the collect click below.
                val find=getCollectionFromType(item)
                holder.setText(R.id.commonlyZhText,item.zh)
                holder.setText(R.id.translateResult,item.getLanguageText(LvYouFragment.toLanguage))

                holder.getView<View>(R.id.amplification).setOnClickListener {
                    startActivity(FullScreenTextActivity.getIntent(this@CommonlyCollectionActivity,item.getLanguageText(LvYouFragment.toLanguage)))
                }

                val voicePlay=holder.getView<View>(R.id.voicePlay)
                // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the
                // same whether or not speech is supported.
                if (!HomeActivity.isSupportSpeak(LvYouFragment.toLanguage.language)) {
                    voicePlay.visibility=View.INVISIBLE
                } else {
                    voicePlay.visibility=View.VISIBLE
                }
                voicePlay.setOnClickListener {
                    // The icon is the button's voicePlayIv. Both casts fall back to null, so speech
                    // still plays when the view or drawable is not animatable; only the animation
                    // is skipped.
                    val imageView = holder.getView<View>(R.id.voicePlayIv) as? ImageView
                    val animationDrawable = imageView?.drawable as? AnimationDrawable
                    // The animation is started by the first callback and stopped and rewound by
                    // the trailing one; the text spoken uses the language current at click time.
                    HomeActivity.speakText(item.getLanguageText(LvYouFragment.toLanguage), {
                        animationDrawable?.start()
                    }) {
                        animationDrawable?.stop()
                        // Rewinds to frame 0 so the icon rests on its first image; a missing
                        // drawable counts as zero frames and skips this.
                        if (animationDrawable?.numberOfFrames ?: 0 > 0) {
                            animationDrawable?.selectDrawable(0)
                        }
                    }
                }

                val collect = holder.getView<View>(R.id.collect)
                // Reflects the current collection, read afresh at each bind.
                collect.isSelected = CommonSentences.getAllCollection().contains(item)
                collect.setOnClickListener {
                    // Without a category the change cannot be stored, so the click is ignored and
                    // the icon keeps its state.
                    if (find == null) {
                        return@setOnClickListener
                    }
                    it.isSelected = !it.isSelected
                    // The new selected state picks the action: selected collects the sentence
                    // under its category, and unselected removes it.
                    if (it.isSelected) {
                        CommonSentences.putCollect(find, item)
                    } else {
                        CommonSentences.removeCollect(find, item)
                    }
                }

                val foldView=holder.getView<View>(R.id.foldView)
                val translateIds=holder.getView<View>(R.id.translateIds)
                val bottomFun=holder.getView<View>(R.id.bottomFun)
                // Shows or hides the translation and the bottom buttons to match foldView's
                // selected state, so it must run after that state is set.
                val foldAction={
                    if (foldView.isSelected) {
                        translateIds.visibility=View.VISIBLE
                        bottomFun.visibility=View.VISIBLE
                    } else {
                        translateIds.visibility=View.GONE
                        bottomFun.visibility=View.GONE
                    }

                }
                // The fold state is kept per sentence, as a recycled holder may have shown another
                // one, and foldView's selected state and the visibility are set to match it.
                // Selected means expanded.
                foldView.isSelected = item in unfolded
                foldAction.invoke()
                foldView.setOnClickListener {
                    it.isSelected =!it.isSelected
                    // The new state is recorded before foldAction runs, so a later rebind of this
                    // sentence restores it.
                    if (it.isSelected) unfolded.add(item) else unfolded.remove(item)
                    foldAction.invoke()
                }
            }

            override fun getItemCount(): Int {
                return listData.size
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.goBack).setOnClickListener{
            finish()
        }


        findViewById<RecyclerView>(R.id.collectionRecycleView).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.collectionRecycleView).adapter=adapter

        // The header starts with the current target language; the dialog callback updates it
        // later.
        findViewById<TextView>(R.id.countryName)?.text = LvYouFragment.toLanguage.countryName
        findViewById<ImageView>(R.id.countryIcon)?.setImageResource(LvYouFragment.toLanguage.icon)

        findViewById<LinearLayout>(R.id.changLanguage).setOnClickListener {
            // Does nothing while the dialog is already showing, and nothing if the dialog is null.
            if (languageDialog?.isShowing != true) {
                languageDialog?.show()
            }
        }

        
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any speech a row started, so it does not go on after the screen is closed.
        HomeActivity.stopSpeak()
    }

    // Finds the category whose collected sentences contain the given one.
    fun getCollectionFromType(bean: CommonSentencesBean):CommonSentences.LvyouFind?{
        for (find in mapData.keys){
            if (mapData[find]?.contains(bean) == true) {
                return find
            }
        }
        // A null result makes this row's collect button inert.
        return null
    }
}
