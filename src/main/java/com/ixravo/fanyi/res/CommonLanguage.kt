/*
 * Lists the languages the app offers, each with a code, a Chinese display name and a flag image;
 * CommonSentencesBean.getLanguageText maps every entry to one text.
 */
package com.ixravo.fanyi.res

import com.ixravo.fanyi.R

enum class CommonLanguage(val language: String, val countryName: String, val icon: Int){
    zh("zh", "中文", R.mipmap.ic_country_1),
    en("en", "英语", R.mipmap.ic_country_2),
    jp("jp", "日语", R.mipmap.ic_country_3),
    kor("kor", "韩语", R.mipmap.ic_country_4),
    fra("fra", "法语", R.mipmap.ic_country_5),
    de("de", "德国", R.mipmap.ic_country_6),
    spa("spa", "西班牙语", R.mipmap.ic_country_7),
    th("th", "泰语", R.mipmap.ic_country_8)

}
