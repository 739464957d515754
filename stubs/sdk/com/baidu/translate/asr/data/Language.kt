// Stand-in for the Baidu speech translation SDK (com.baidu.translate.asr): the languages it
// recognises. abbreviation is the translate API's code (the same codes as GTLanguage), language
// the Chinese name shown to the user, locale the tag handed to android.speech.SpeechRecognizer.
package com.baidu.translate.asr.data

enum class Language(val abbreviation: String, val language: String, internal val locale: String) {
    Chinese("zh", "中文", "zh-CN"),
    English("en", "英语", "en-US"),
    Cantonese("yue", "粤语", "yue-Hant-HK"),
    Japanese("jp", "日语", "ja-JP"),
    Korean("kor", "韩语", "ko-KR"),
    French("fra", "法语", "fr-FR"),
    German("de", "德语", "de-DE"),
    Spanish("spa", "西班牙语", "es-ES"),
    Thai("th", "泰语", "th-TH"),
    Arabic("ara", "阿拉伯语", "ar-SA"),
    Russian("ru", "俄语", "ru-RU"),
    Portuguese("pt", "葡萄牙语", "pt-PT"),
    Italian("it", "意大利语", "it-IT"),
    Greek("el", "希腊语", "el-GR"),
    Dutch("nl", "荷兰语", "nl-NL"),
    Polish("pl", "波兰语", "pl-PL"),
    Bulgarian("bul", "保加利亚语", "bg-BG"),
    Estonian("est", "爱沙尼亚语", "et-EE"),
    Danish("dan", "丹麦语", "da-DK"),
    Finnish("fin", "芬兰语", "fi-FI"),
    Czech("cs", "捷克语", "cs-CZ"),
    Romanian("rom", "罗马尼亚语", "ro-RO"),
    Slovene("slo", "斯洛文尼亚语", "sl-SI"),
    Swedish("swe", "瑞典语", "sv-SE"),
    Hungarian("hu", "匈牙利语", "hu-HU"),
    Vietnamese("vie", "越南语", "vi-VN"),
}
