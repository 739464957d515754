/*
 * Lists seven languages with the same codes and names as their GTLanguage entries, but with
 * ic_country_b_ icons whose numbers match GTLanguage's ic_country_ numbering.
 */
package com.ixravo.fanyi.res

import com.ixravo.fanyi.R

enum class LanguageRecognition (val language: String, val countryName: String, val icon: Int){
    zh("zh","中文",R.mipmap.ic_country_b_1),
    en("en","英语",R.mipmap.ic_country_b_2),
    jp("jp","日语",R.mipmap.ic_country_b_3),
    kor("kor","韩语",R.mipmap.ic_country_b_4),
    th("th","泰语",R.mipmap.ic_country_b_8),
    vie("vie","越南语",R.mipmap.ic_country_b_25),
    ru("ru","俄语",R.mipmap.ic_country_b_10);
}
