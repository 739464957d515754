/*
 * Binds each TranslationBean to an item_contrast row that shows the source and translated text,
 * with speaker, full-screen, copy and report buttons. The speaker buttons hand text to
 * HomeActivity.speakText and pass start and stop callbacks that animate the button's own
 * AnimationDrawable. The list is copied once at construction, so later changes to the caller's
 * list never reach the adapter. reportAction is one lambda shared by all rows and is read at click
 * time, so it can be set after rows are bound.
 */
package com.ixravo.fanyi.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.TranslationBean
import com.ixravo.fanyi.ui.activity.FullScreenTextActivity
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.baselibrary.utils.toast

class ContrastAdapter(data: List<TranslationBean>) : RecyclerView.Adapter<BaseViewHolder>() {

    private val listData = ArrayList(data)
    var reportAction: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contrast,parent,false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // An out-of-range position returns before any binding, so a recycled row keeps whatever it
        // showed last.
        if(position<0 || position >= listData.size){
            return
        }

        val data = listData[position]

        holder.getView<View>(R.id.report).setOnClickListener {
            reportAction?.invoke()
        }

        holder.setText(R.id.srcText, data.fromText)
        holder.setText(R.id.translationResult, data.toText)

        val srcVoice = holder.getView<View>(R.id.srcTextVoice)
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // between languages.
        srcVoice.visibility = if(!HomeActivity.isSupportSpeak(data.fromLanguage)) View.INVISIBLE else View.VISIBLE
        srcVoice.setOnClickListener {
            val imageView = it as? ImageView
            val drawable = imageView?.drawable as? AnimationDrawable
            // The safe casts give null when the view is not an ImageView or its drawable is not an
            // AnimationDrawable; speech still plays, just without animation.
            HomeActivity.speakText(data.fromText, {
                drawable?.start()
            },{
                drawable?.stop()
                // The stop callback rewinds to frame 0 so the icon rests on its first frame; the
                // frame count check keeps selectDrawable off an empty animation.
                if(drawable != null && drawable.numberOfFrames > 0){
                    drawable.selectDrawable(0)
                }
            })
        }

        val translateVoice = holder.getView<View>(R.id.translateVoice)
        translateVoice.visibility = if(!HomeActivity.isSupportSpeak(data.toLanguage)) View.INVISIBLE else View.VISIBLE
        translateVoice.setOnClickListener {
            val imageView = it as? ImageView
            val drawable = imageView?.drawable as? AnimationDrawable
            HomeActivity.speakText(data.toText, {
                // Unlike the source button, these callbacks post to the view's queue, so the
                // drawable is changed on the main thread whichever thread speakText calls back on.
                imageView?.post{
                    drawable?.start()
                }
            },{
                imageView?.post{
                    drawable?.stop()
                    if(drawable != null && drawable.numberOfFrames > 0){
                        drawable.selectDrawable(0)
                    }
                }
            })
        }

        holder.getView<View>(R.id.seeBtn).setOnClickListener {
            val intent = FullScreenTextActivity.getIntent(it.context, data.toText)
            it.context.startActivity(intent)
        }


        holder.getView<View>(R.id.copyBtn).setOnClickListener {
            //放入剪切板
            try {
                //获取剪贴板管理器：
                val cm = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                // 创建普通字符型ClipData
                val mClipData = ClipData.newPlainText(data.toText, data.toText)
                // 将ClipData内容放到系统剪贴板里。
                cm?.setPrimaryClip(mClipData)

                toast(it.context,"复制成功")
            }catch (e : Exception){
                toast(it.context,"复制失败")
            }
        }


    }

    override fun getItemCount() = listData.size
}
