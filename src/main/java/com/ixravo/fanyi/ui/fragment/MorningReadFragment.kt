/*
 * Shows a random fifth of the morning-reading passages in a list headed by one ad row, loading
 * each row's background image and reading its English text aloud on tap. onViewCreated samples the
 * passages into sampleList and builds an inline adapter over a snapshot of that set. The adapter
 * records every image request in bitmapRequest so that onDestroyView can cancel them and stop
 * speech. The ad container is registered when the ad row's holder is created, and the ad is shown
 * only on the first onResume.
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
import com.android.volley.toolbox.ImageRequest
import com.ixravo.fanyi.R
import com.ixravo.fanyi.res.MorningReadContent
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.valrobex.adlibrary.manager.AdController
import com.renlalio.baselibrary.adapter.BaseViewHolder
import kotlin.random.Random

class MorningReadFragment : Fragment(R.layout.fragment_morning_read) {

    /**
     * A set, so a repeated random pick adds nothing and the sampling loop keeps drawing until it
     * holds enough distinct beans.
     */
    private val sampleList = HashSet<MorningReadContent.MorningReadBean>()

    private val bitmapRequest = ArrayList<ImageRequest>()

    /**
     * Created on first use and null if no activity is attached at that moment, so every use goes
     * through a safe call.
     */
    private val adController by lazy {
        activity?.let {
            AdController(it, "morning_reading_page")
        }
    }

    private var isFirst = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = MorningReadContent.morningReadContent

        //sampling
        val samplingCount = list.size / 5
        // Keeps a fifth of the list, rounded down: 52 passages give 10 sampled beans, which makes
        // 11 rows once the ad row is added.
        while (sampleList.size < samplingCount) {
            val random = Random.nextInt(list.size)
            val bean = list[random]
            sampleList.add(bean)
        }

        requireView().findViewById<RecyclerView>(R.id.morningRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.morningRecyclerView).adapter =
            object : RecyclerView.Adapter<BaseViewHolder>() {

            val listData = sampleList.toList()

            // Position 0 is marked -1 for the ad row; every other position gets the default type
            // from super.
            override fun getItemViewType(position: Int): Int {
                if (position == 0) {
                    return -1
                }
                return super.getItemViewType(position)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                if (viewType == -1) {
                    val itemView =
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_morning_read_ad, parent, false)
                    itemView?.let {
                        // Registers the ad row's container with the controller each time this view
                        // type is inflated.
                        it.findViewById<ViewGroup>(R.id.morningAdView)?.let { container ->
                            adController?.setContainer(container)
                        }
                    }
                    return BaseViewHolder(itemView)
                }
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_morning_read, parent, false)
                return BaseViewHolder(itemView)
            }

            override fun onBindViewHolder(holder: BaseViewHolder, p: Int) {
                // The ad row has no bean to bind.
                if (getItemViewType(p) == -1) return
                // Rows from 1 up map onto listData through the modulo; with 10 beans, row 3 binds
                // bean 3 and row 10 binds bean 0.
                val position = p % listData.size
                val bean = listData[position]

                val request = MorningReadContent.downImage(bean.bg, {
                    holder.setImage(R.id.readBg, it)
                }, {})
                // Null requests are not kept; the kept ones are cancelled in onDestroyView.
                request?.let {
                    bitmapRequest.add(it)
                }

                holder.setText(R.id.zhText, bean.zhText)
                holder.setText(R.id.enText, bean.enText)
                holder.getView<View>(R.id.ttsPlay).setOnClickListener {
                    val animationDrawable = (it as? ImageView)?.drawable as? AnimationDrawable

                    // The animation runs from the start callback to the end callback and is then
                    // rewound to its first frame; the frame check keeps selectDrawable off an
                    // animation with no frames.
                    HomeActivity.speakText(bean.enText, {
                        animationDrawable?.start()
                    }) {
                        animationDrawable?.stop()
                        if (animationDrawable?.numberOfFrames ?: 0 > 0)
                            animationDrawable?.selectDrawable(0)

                    }
                }
            }

            // One row per sampled bean besides the ad row; the last position wraps round to bean 0.
            override fun getItemCount(): Int {
                return listData.size + 1
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume of this fragment instance shows the ad; later resumes, such as
        // returning from another screen, skip it.
        if (isFirst) {
            isFirst = false
            adController?.showAd()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops image loads that would otherwise bind into destroyed views, and halts any speech
        // started from a row.
        bitmapRequest.forEach {
            it?.cancel()
        }
        HomeActivity.stopSpeak()
    }

}
