/*
 * Lists the translation domains, each with a code string and a Chinese display label; general has
 * no glossary in FieldCommonly.
 */
package com.ixravo.fanyi.res

enum class FieldProfession(val code: String, val label: String) {
    electronics("electronics", "电子科技领域" ),
    finance("finance", "金融财经领域" ),
    mechanics("mechanics", "水利机械领域"),
    medicine("medicine", "生物医药领域"),
    novel("novel", "网络文学领域"),
    general("general", "一般的")
}
