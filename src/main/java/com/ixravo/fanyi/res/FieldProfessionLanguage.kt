/*
 * Languages for domain translation, each with a code, a Chinese label and a mipmap icon id; auto
 * comes first.
 */
package com.ixravo.fanyi.res

import com.ixravo.fanyi.R

enum class FieldProfessionLanguage(val code: String, val label: String, val icon: Int) {
    auto("auto", "自动检测", R.mipmap.ic_zidong),
    zh("zh", "中文", R.mipmap.ic_country_1),
    en("en", "英文", R.mipmap.ic_country_2)

}
