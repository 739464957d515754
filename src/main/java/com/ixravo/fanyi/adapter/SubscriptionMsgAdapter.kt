/*
 * Shows a fixed list of five reviews, each with an avatar, name, message and tag value. The list
 * is built lazily on first use and cannot be replaced, so the count is always five. Binding passes
 * whether the row is last, and the holder hides the divider under that row. The holder then uses
 * the tag to choose which labels and which bottom view stay visible.
 */
package com.ixravo.fanyi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.SubscriptionMsgBean

class SubscriptionMsgAdapter : RecyclerView.Adapter<SubscriptionMsgAdapter.MyHolder>() {

    /**
     * Built on the first getItemCount or onBindViewHolder call; the last constructor argument of
     * each entry is the tag value that setData switches on.
     */
    private val mList by lazy {
        listOf(
            SubscriptionMsgBean(
                0,
                R.mipmap.ic_subscription_page_avatar_1,
                "马先生",
                "很好的一款软件，不仅可以汉译英英译汉，还可以翻译其他的语种，可以听读，更加方便我们学习其他的语种了",
                3
            ),
            SubscriptionMsgBean(
                1,
                R.mipmap.ic_subscription_page_avatar_2,
                "奇先生",
                "真的很好用，比起其他翻译产品好很多，很喜欢这款翻译软件",
                2
            ),
            SubscriptionMsgBean(
                2,
                R.mipmap.ic_subscription_page_avatar_3,
                "刘小姐",
                "界面设计的很漂亮，功能很强大，多国语言互相翻译，值得推荐！ 力顶",
                1
            ),
            SubscriptionMsgBean(
                3,
                R.mipmap.ic_subscription_page_avatar_4,
                "王小姐",
                "可以查词，巩固词汇，目前用还可以，希望软件能做的更好",
                3
            ),
            SubscriptionMsgBean(
                4,
                R.mipmap.ic_subscription_page_avatar_5,
                "郭先生",
                "可以查词，巩固词汇，目前用还可以，希望软件能做的更好",
                1
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subscription_msg,parent,false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // With five entries, only position 4 gets true, so only the last row loses its divider.
        holder.setData(mList[position],position == mList.size-1)
    }

    class MyHolder(val view: View) :RecyclerView.ViewHolder(view){

        fun setData(bean: SubscriptionMsgBean, needHideLine: Boolean){
            view.findViewById<ImageView>(R.id.icon).setImageResource(bean.avatar)
            view.findViewById<TextView>(R.id.name).text = bean.name
            view.findViewById<TextView>(R.id.msg).text = bean.msg
            val tag1 = view.findViewById<TextView>(R.id.tag_1)
            val tag2 = view.findViewById<TextView>(R.id.tag_2)
            val bottomLine = view.findViewById<View>(R.id.view)
            // bottom_line is found inside the view with id view, so hiding that parent for tags 0
            // and 2 also hides the divider, whatever needHideLine says.
            val oneLine = bottomLine.findViewById<View>(R.id.bottom_line)
            oneLine.visibility = if (needHideLine) View.GONE else View.VISIBLE
            // Tag 0 hides both tags and the bottom view. Tag 1 hides only tag_2. Tag 2 hides tag_1
            // and the bottom view. Any other value, such as 3, shows them all, as the layout does.
            tag1.visibility = View.VISIBLE
            tag2.visibility = View.VISIBLE
            bottomLine.visibility = View.VISIBLE
            when(bean.tag){
                0->{
                    tag1.visibility = View.GONE
                    tag2.visibility = View.GONE
                    bottomLine.visibility = View.GONE
                }
                1->{
                    tag2.visibility = View.GONE
                }
                2->{
                    tag1.visibility = View.GONE
                    bottomLine.visibility = View.GONE
                }
                else->{

                }
            }
        }

    }

}
