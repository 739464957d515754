package com.valrobex.adlibrary.manager

/**
 * 广告平台
 */
enum class AdOrigin {
    //腾讯广点通
    gdt,
    //头条穿山甲
    toutiao
}
