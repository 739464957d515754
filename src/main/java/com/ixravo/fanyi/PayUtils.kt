/*
 * Builds the order number for a VIP plan and opens the matching H5 pay page inside a given
 * container. payByWXOrALI calls getTrade each time it loads a page, so every load carries a fresh
 * random suffix.
 */
package com.ixravo.fanyi

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixravo.fanyi.bean.VipItemBean
import com.ixravo.fanyi.ui.activity.NewOpenVipActivity
import com.just.agentweb.AgentWeb
import com.renlalio.baselibrary.BaseConstant

import java.util.Locale

object PayUtils {

    // 订单号：套餐_用户id_渠道_支付方式_四位随机数，例如 "VIP13_12345_SLL_WX_4821"
    fun getTrade(bean: VipItemBean, userId: Long?, type: String): String {
        // Keeps the text after the first underscore, e.g. "_360" gives "360"; with no underscore
        // indexOf is -1, so the whole channel is kept.
        var channelCode = BaseConstant.channel.substring(BaseConstant.channel.indexOf("_") + 1)
        channelCode = if (channelCode == "360") {
            "SLL"
        } else if (channelCode == "yingyongbao") {
            "yyb"
        } else {
            channelCode
        }
        channelCode = channelCode.uppercase(Locale.getDefault())
        return bean.vipType + "_" + (userId ?: 0L) + "_" + channelCode + "_" + type + "_" + (1_000..9_999).random()
    }

    // 支付宝或微信的H5支付页，用AgentWeb加载到container中
    fun payByWXOrALI(activity: Activity, container: ViewGroup, item: VipItemBean, userId: Long?, type: String) {
        val payUrl = if (type == NewOpenVipActivity.PAY_TYPE_WX) NewOpenVipActivity.PAY_WX_URL else NewOpenVipActivity.PAY_ALI_URL
        // The query is appended to payUrl with no separator added here, and the price is printed
        // with two decimals, e.g. 19.9 becomes 19.90.
        val url = payUrl + String.format(
            "trade=%s&subject=%s&price=%.2f&body=%s",
            getTrade(item, userId, type),
            item.subject,
            item.price,
            item.body
        )
        AgentWeb.with(activity)
            .setAgentWebParent(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
    }
}
