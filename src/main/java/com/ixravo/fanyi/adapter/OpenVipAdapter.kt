/*
 * Lists VipItemBean plans and highlights one selected row. The selected index is shared by row
 * clicks and setSelectTryVip, and each change reports the index to the VipCallback and then calls
 * notifyDataSetChanged. That full rebind clears the old highlight and refreshes every click
 * lambda's index. setData swaps the list without resetting the selection, so the old index carries
 * over.
 */
package com.ixravo.fanyi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.VipItemBean

class OpenVipAdapter : RecyclerView.Adapter<OpenVipAdapter.MyHolder>() {

    private var mList: List<VipItemBean> = ArrayList()

    private var callback: VipCallback? = null

    /**
     * Starts at 0, so the first row is highlighted before any click; if the index is past the list
     * end, no row is highlighted.
     */
    private var selectItem = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_open_vip,parent,false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The position read at bind time is captured by the click lambda; it stays correct because
        // every selection change rebinds all rows.
        val index = holder.adapterPosition
        holder.setData(mList[index],selectItem==index)
        holder.itemView.setOnClickListener {
            selectItem = index
            callback?.clickItem(index)
            notifyDataSetChanged()
        }
    }

    fun setData(list: List<VipItemBean>){
        this.mList = list
        notifyDataSetChanged()
    }

    fun setSelectTryVip(toDo: () -> Unit){
       mList.firstOrNull { it.vipType == "VIP107" }?.let {
           val index = mList.indexOf(it)
           if(index != -1){
               selectItem = index
               callback?.clickItem(index)
               notifyDataSetChanged()
               toDo.invoke()
           }
       }
    }

    fun setCallback(callback: VipCallback) {
        this.callback = callback
    }

    interface VipCallback {
        fun clickItem(position: Int)
    }

    class MyHolder(val view: View) :RecyclerView.ViewHolder(view){

        fun setData(bean: VipItemBean, check: Boolean){
            view.findViewById<TextView>(R.id.name).text = bean.name
            view.findViewById<TextView>(R.id.tag_2).text = bean.tag2
            view.findViewById<TextView>(R.id.tag_1).text = bean.tag1
            val ll = view.findViewById<LinearLayout>(R.id.ll)
            // Formats with two decimals after the prefix character, using the default locale, so a
            // price of 12.5 shows as 12.50.
            view.findViewById<TextView>(R.id.price).text = "\uffe5%.2f".format(bean.price)
            if(bean.tag1.isEmpty()){
                view.findViewById<TextView>(R.id.tag_1).visibility = View.GONE
            }
            if(check){
                ll.setBackgroundResource(R.drawable.shape_open_vip_price_item_bg_y)
            }else{
                ll.setBackgroundResource(R.drawable.shape_open_vip_price_item_bg_n)
            }
        }

    }

}
