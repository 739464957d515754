/*
 * Wraps a RecyclerView item view so adapters can fill its children by id. Each setter looks the
 * child up with findViewById on every call, then sets text directly or passes the image source to
 * Glide using the item's context.
 */
package com.renlalio.baselibrary.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val context: Context by lazy { itemView.context }

    /**
     * The caller picks V, and a mismatch with the real view type only fails when the result is
     * used.
     */
    fun <V : View> getView(viewId: Int): V {
        return itemView.findViewById<V>(viewId)
    }

    /**
     * The Int overload treats the value as a string resource id, not as a number to show.
     */
    fun setText(viewId: Int, text: Int) {
        getView<TextView>(viewId).setText(text)
    }

    fun setText(viewId: Int, text: String) {
        getView<TextView>(viewId).setText(text)
    }

    fun setImage(viewId: Int, resId: Int) {
        Glide.with(context).load(resId).into(getView<ImageView>(viewId))
    }

    fun setImage(viewId: Int, drawable: Drawable) {
        Glide.with(context).load(drawable).into(getView<ImageView>(viewId))
    }

    fun setImage(viewId: Int, bitmap: Bitmap) {
        Glide.with(context).load(bitmap).into(getView<ImageView>(viewId))
    }

    fun setImage(viewId: Int, photoPath: String?) {
        // A null or empty path returns early and leaves the ImageView's current image unchanged.
        if (photoPath.isNullOrEmpty()) return
        Glide.with(context).load(photoPath).into(getView<ImageView>(viewId))
    }

}
