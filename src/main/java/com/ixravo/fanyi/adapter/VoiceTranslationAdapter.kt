/*
 * Shows voice translations as a two-sided dialogue in a RecyclerView, choosing a left or right
 * bubble layout from each item's isFromLanguage flag. Items live in one private list that setData
 * replaces and addItem extends. On bind, the row shows its texts, and the voiceTranslation view
 * gets a click listener. That listener asks HomeActivity.speakText to read the translation,
 * starting the view's frame animation in the first callback and stopping it in the second.
 */
package com.ixravo.fanyi.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.VoiceTranslationBean
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.adapter.BaseViewHolder

class VoiceTranslationAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    private val listData = ArrayList<VoiceTranslationBean>()
    companion object{
        private const val FROM_TYPE=1
        private const val TO_TYPE=2
    }
    /**
     * Replaces the whole list and redraws every row; the elements are copied into listData, so
     * later changes to the caller's list are not seen.
     */
    fun setData(data: List<VoiceTranslationBean>) {
        listData.clear()
        listData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Type 1 maps to the left layout and type 2 to the right layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val voiceBean = listData[position]
        return if(voiceBean.isFromLanguage) FROM_TYPE else TO_TYPE
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // 创建一个视图
        val view =
            if (viewType ==FROM_TYPE) {
                LayoutInflater.from(parent.context).inflate(R.layout.item_dialogue_left, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.item_dialogue_right, parent, false)
            }
        // 创建 ViewHolder 对象并返回
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // 将数据绑定到 ViewHolder 中的视图
        val data = listData[position]

        data.fromText?.let {
            holder.getView<TextView>(R.id.speakVoice).text = it
        }
        // 绑定时取出译文，点击时朗读的是这一份
        val toText = data.toText
        toText.apply {
            holder.getView<TextView>(R.id.translationText).text = this
        }

        holder.getView<View>(R.id.voiceTranslation).apply {
            this.setOnClickListener {
                // The animation is looked up at click time, and only an ImageView whose drawable
                // is an AnimationDrawable gets one; any other view still triggers speech.
                var frameAnimation: AnimationDrawable ? = null
                (this as? ImageView)?.let {
                    val drawable = it.drawable
                    frameAnimation = if (drawable is AnimationDrawable) {
                        drawable
                    } else {
                        // 不是帧动画时朗读不带动画
                        null
                    }
                }

                // If the translation is null, the click does nothing.
                if (toText != null) {
                    HomeActivity.speakText(toText, {
                        frameAnimation?.start()
                    }, {
                        frameAnimation?.stop() // 停止动画
                        // The frame-count check avoids selecting frame 0 from an animation that
                        // has no frames.
                        frameAnimation?.run {
                            if (this.numberOfFrames > 0) {
                                // 选择第一帧作为静止状态
                                this.selectDrawable(0)
                            }
                        }
                    })
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    // 添加单个对象的方法
    fun addItem(item: VoiceTranslationBean?) {
        // Null items are ignored; otherwise only the new last position is notified, so a list of 3
        // becomes 4 and row 3 is inserted.
        if (item==null) return
        listData.apply {
            add(item)
            notifyItemInserted(size - 1)
        }
    }


}
