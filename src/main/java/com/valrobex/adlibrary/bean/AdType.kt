package com.valrobex.adlibrary.bean

import com.valrobex.adlibrary.manager.AdOrigin
import kotlin.random.Random

/**
 * 一个广告位的配置，由 Gson 从页面配置里解析
 */
class AdType {
    //广告位开关
    val status = false
    //开屏：从后台回到前台至少隔多少秒才再展示；banner、插屏、原生：两次展示至少间隔的秒数
    val times = 0
    //激励视频：连续第 n 次看完视频得到的免广告小时数，比如 [1, 3, 24]
    val advertisement_counts: List<Int>? = null
    //各平台被选中的权重，比如 {"toutiao": 2, "gdt": 1}；缺少的平台权重为 0
    val origin_weights: Map<String, Int>? = null

    /**
     * 按权重随机选一个平台；没有配置权重（或权重都不大于 0）时各平台机会相同。
     * 比如 {"toutiao": 2, "gdt": 1} 选中头条的机会是 2/3，{"gdt": 1} 总是选腾讯。
     */
    fun randomAdOrigin(): AdOrigin {
        val origins = AdOrigin.values()
        val weights = origins.map { maxOf(origin_weights?.get(it.name) ?: 0, 0) }
        val total = weights.sum()
        if (total <= 0) return origins[Random.nextInt(origins.size)]
        var pick = Random.nextInt(total)
        origins.forEachIndexed { index, origin ->
            if (pick < weights[index]) return origin
            pick -= weights[index]
        }
        return origins.last()
    }
}
