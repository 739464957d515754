/*
 * Enumerates the languages offered for general translation, each pairing a language code string, a
 * Chinese display name and a mipmap icon resource id. Many codes are not two-letter forms (jp,
 * kor, fra, spa, ara, bul, est, dan, fin, rom, slo, swe, vie), so matching must use language
 * exactly as written. Icon numbers follow declaration order from zh as 1 to vie as 25, and yue
 * uses its own icon instead.
 */
package com.ixravo.fanyi.res

import com.ixravo.fanyi.R

enum class GTLanguage(val language: String, val countryName: String, val icon: Int) {

    auto("auto","自动",R.mipmap.ic_zidong),
    zh("zh","中文",R.mipmap.ic_country_1),
    en("en","英语",R.mipmap.ic_country_2),
    yue("yue","粤语",R.mipmap.ic_zh_yue),
    jp("jp","日语",R.mipmap.ic_country_3),
    kor("kor","韩语",R.mipmap.ic_country_4),
    fra("fra","法语",R.mipmap.ic_country_5),
    de("de","德国",R.mipmap.ic_country_6),
    spa("spa","西班牙语",R.mipmap.ic_country_7),
    th("th","泰语",R.mipmap.ic_country_8),
    ara("ara","阿拉伯语",R.mipmap.ic_country_9),
    ru("ru","俄语",R.mipmap.ic_country_10),
    pt("pt","葡萄牙语",R.mipmap.ic_country_11),
    it("it","意大利语",R.mipmap.ic_country_12),
    el("el","希腊语",R.mipmap.ic_country_13),
    nl("nl","荷兰语",R.mipmap.ic_country_14),
    pl("pl","波兰语",R.mipmap.ic_country_15),
    bul("bul","保加利亚语",R.mipmap.ic_country_16),
    est("est","爱沙尼亚语",R.mipmap.ic_country_17),
    dan("dan","丹麦语",R.mipmap.ic_country_18),
    fin("fin","芬兰语",R.mipmap.ic_country_19),
    cs("cs","捷克语",R.mipmap.ic_country_20),
    rom("rom","罗马尼亚语",R.mipmap.ic_country_21),
    slo("slo","斯洛文尼亚语",R.mipmap.ic_country_22),
    swe("swe","瑞典语",R.mipmap.ic_country_23),
    hu("hu","匈牙利语",R.mipmap.ic_country_24),
    vie("vie","越南语",R.mipmap.ic_country_25),
}
