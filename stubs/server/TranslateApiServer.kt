// Stand-in for the Baidu translate API that BaiduApi calls (POST, form fields as BaiduApi sends them):
//   /api/trans/vip/translate       q, from, to, appid, salt, sign = md5(appid + q + salt + key)
//   /api/trans/vip/fieldtranslate  q, from, to, appid, salt, domain, sign = md5(appid + q + salt + domain + key)
//   /api/trans/vip/language        q, appid, salt, sign = md5(appid + q + salt + key)
// appid and key are one of the app's accounts (BaiduApi's constants, the speech translation SDK's
// config, or the id and secret TakePictureActivity makes the picture translation SDK with: the same
// appid, another key; the SDK stand-ins translate through this API). Errors answer {"error_code": N, "error_msg": "..."}:
// 54000 a field missing or empty, 52003 another appid, 54001 a wrong sign, 58001 a language code the
// call does not offer, 54009 (language) no script recognised. Translations answer
// {"from", "to", "trans_result": [{"src", "dst"}, one per line of q]} without error_code, which
// BaiduApi reads as 0; language answers {"error_code": 0, "error_msg": "success", "data": {"src"}}.
// Real translation can't be had: a line that is a whole phrase of the app's own data (the travel
// phrase assets, read with CommonSentences.LvyouFind's file names and CommonSentencesBean's field
// order, and FieldCommonly's glossaries, the called domain's first) gets that phrase's text in the
// target language; in other lines the phrases and terms found are replaced, the rest left as it is.
// The language is told from the text's script: kana jp, Hangul kor, Thai th, Cyrillic ru, Han zh,
// Latin vie when it has Vietnamese letters, else en (LanguageRecognition's codes).
package stubs.server

import com.ixravo.fanyi.net.BaiduApi
import com.ixravo.fanyi.res.CommonSentences
import com.ixravo.fanyi.res.CommonSentencesBean
import com.ixravo.fanyi.res.FieldCommonly
import com.ixravo.fanyi.res.FieldProfession
import com.ixravo.fanyi.res.FieldProfessionLanguage
import com.ixravo.fanyi.res.GTLanguage
import com.ixravo.fanyi.res.LanguageRecognition
import com.ixravo.fanyi.ui.activity.VoiceTranslationActivity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.URLDecoder
import java.security.MessageDigest

object TranslateApiServer {
    /** Where the app's assets are, relative to the project directory the tests run in. */
    private val assetsDir = File(System.getProperty("user.dir"), "src/main/assets")

    /** One phrase or term: its text per language code (GTLanguage's codes). */
    private class Entry(val texts: Map<String, String>)

    private val phrases: List<Entry> by lazy {
        CommonSentences.LvyouFind.values().flatMap { type ->
            val file = File(assetsDir, type.fileName)
            if (!file.exists()) return@flatMap emptyList<Entry>()
            file.readLines(Charsets.UTF_8).map { it.split(" , ") }.filter { it.size == 9 }.map { f ->
                val b = CommonSentencesBean(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8])
                Entry(
                    mapOf(
                        "zh" to b.zh, "en" to b.en, "jp" to b.jp, "kor" to b.kor, "th" to b.th,
                        "ru" to b.ru, "fra" to b.fra, "spa" to b.spa, "de" to b.de
                    ).mapValues { it.value.trim() }
                )
            }
        }
    }

    private fun glossary(field: FieldProfession): List<Entry> =
        FieldCommonly.getCommonlyLanguage(field).map { (zh, en) -> Entry(mapOf("zh" to zh.trim(), "en" to en.trim())) }

    private val glossaries: List<Entry> by lazy { FieldProfession.values().flatMap { glossary(it) } }

    fun register(server: HttpServer) {
        server.createContext("/api/trans/vip/translate") { exchange ->
            handle(exchange) { form ->
                checked(form, listOf("q", "from", "to", "appid", "salt", "sign"), "") ?: run {
                    val codes = GTLanguage.values().map { it.language }
                    val from = form.getValue("from")
                    val to = form.getValue("to")
                    if (from !in codes || to !in codes || to == GTLanguage.auto.language) {
                        failure(58001, "INVALID_TO_PARAM")
                    } else {
                        translated(form.getValue("q"), from, to, phrases + glossaries)
                    }
                }
            }
        }
        server.createContext("/api/trans/vip/fieldtranslate") { exchange ->
            handle(exchange) { form ->
                checked(form, listOf("q", "from", "to", "appid", "salt", "domain", "sign"), form["domain"].orEmpty()) ?: run {
                    val codes = FieldProfessionLanguage.values().map { it.code }
                    val from = form.getValue("from")
                    val to = form.getValue("to")
                    if (from !in codes || to !in codes || to == FieldProfessionLanguage.auto.code) {
                        failure(58001, "INVALID_TO_PARAM")
                    } else {
                        val field = FieldProfession.values().firstOrNull { it.code == form["domain"] }
                        val own = if (field == null) emptyList() else glossary(field)
                        translated(form.getValue("q"), from, to, own + phrases + glossaries)
                    }
                }
            }
        }
        server.createContext("/api/trans/vip/language") { exchange ->
            handle(exchange) { form ->
                checked(form, listOf("q", "appid", "salt", "sign"), "") ?: run {
                    val language = detect(form.getValue("q"))
                    if (language == null) {
                        failure(54009, "LANGUAGE_DETECTION_FAILED")
                    } else {
                        "{\"error_code\":0,\"error_msg\":\"success\",\"data\":{\"src\":${json(language)}}}"
                    }
                }
            }
        }
    }

    /** Reads the form (body and query), answers the JSON the block builds. */
    private fun handle(exchange: HttpExchange, answer: (Map<String, String>) -> String) {
        try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = HashMap<String, String>()
            listOfNotNull(exchange.requestURI.rawQuery, body).flatMap { it.split("&") }
                .filter { it.isNotEmpty() }
                .forEach { pair ->
                    val key = URLDecoder.decode(pair.substringBefore("="), "UTF-8")
                    form[key] = URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
                }
            val bytes = answer(form).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    /**
     * The app's accounts, appid and key: BaiduApi's constants, the id and key VoiceTranslationActivity
     * gives the speech translation SDK (its TransAsrConfig), and the id and secret TakePictureActivity
     * gives the picture translation SDK (the same appid, another key), whose stand-ins translate
     * through this API.
     */
    private val accounts: List<Pair<String, String>> by lazy {
        val config = VoiceTranslationActivity::class.java.getDeclaredField("config").apply { isAccessible = true }.get(null)
        fun read(name: String) = config.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(config) as String
        listOf(BaiduApi.BAIDU_APPID to BaiduApi.BAIDU_SECRET_KEY, read("appId") to read("appKey"), "YOUR_APP_ID" to "YOUR_APP_SECRET")
    }

    /**
     * The error answer for a missing field, another appid or a wrong sign, or null when all is well.
     * extra is what the sign holds between salt and key (the domain for field translation).
     */
    private fun checked(form: Map<String, String>, fields: List<String>, extra: String): String? {
        if (fields.any { form[it].isNullOrEmpty() }) return failure(54000, "PARAM_FROM_TO_OR_Q_EMPTY")
        val appid = form.getValue("appid")
        val keys = accounts.filter { it.first == appid }.ifEmpty { return failure(52003, "UNAUTHORIZED USER") }
        val signs = keys.map { md5(appid + form.getValue("q") + form.getValue("salt") + extra + it.second) }
        if (form.getValue("sign") !in signs) return failure(54001, "Invalid Sign")
        return null
    }

    private fun failure(code: Int, message: String) = "{\"error_code\":$code,\"error_msg\":${json(message)}}"

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    private fun translated(q: String, from: String, to: String, entries: List<Entry>): String {
        val lines = q.split("\n").map { it.removeSuffix("\r") }
        val source = if (from == "auto") detect(q) ?: LanguageRecognition.en.language else from
        val results = lines.joinToString(",") { line ->
            "{\"src\":${json(line)},\"dst\":${json(translateLine(line, from, source, to, entries))}}"
        }
        return "{\"from\":${json(source)},\"to\":${json(to)},\"trans_result\":[$results]}"
    }

    private fun translateLine(line: String, from: String, source: String, to: String, entries: List<Entry>): String {
        val text = line.trim()
        if (text.isEmpty() || source == to) return line
        // A whole phrase: with auto, in whichever language the line matches.
        val whole = entries.firstOrNull { e ->
            e.texts[to] != null && (if (from == "auto") e.texts.values else listOfNotNull(e.texts[source]))
                .any { it.equals(text, ignoreCase = true) }
        }
        if (whole != null) return whole.texts.getValue(to)
        // Otherwise the longest phrase or term found at each place, the rest kept.
        val terms = entries.mapNotNull { e ->
            val s = e.texts[source]
            val d = e.texts[to]
            if (s.isNullOrEmpty() || d.isNullOrEmpty()) null else s to d
        }.sortedByDescending { it.first.length }
        val pieces = ArrayList<Pair<String, Boolean>>()
        val kept = StringBuilder()
        var i = 0
        while (i < line.length) {
            val term = terms.firstOrNull { (s, _) -> matchesAt(line, i, s) }
            if (term == null) {
                kept.append(line[i])
                i++
            } else {
                if (kept.isNotEmpty()) pieces.add(kept.toString() to false).also { kept.clear() }
                pieces.add(term.second to true)
                i += term.first.length
            }
        }
        if (kept.isNotEmpty()) pieces.add(kept.toString() to false)
        // Languages written with spaces get one between a replaced piece and a word or stop next to it.
        val spaced = to !in listOf("zh", "yue", "jp", "th")
        val out = StringBuilder()
        var lastReplaced = false
        pieces.forEach { (piece, replaced) ->
            val joins = out.isNotEmpty() && (out.last().isLetterOrDigit() || out.last() in ".,;:!?") && piece.first().isLetterOrDigit()
            if (spaced && joins && (replaced || lastReplaced)) out.append(' ')
            out.append(piece)
            lastReplaced = replaced
        }
        return out.toString()
    }

    /** The term at this place; Latin, Cyrillic and Greek words only as whole words. */
    private fun matchesAt(text: String, at: Int, term: String): Boolean {
        if (!text.regionMatches(at, term, 0, term.length, ignoreCase = true)) return false
        val before = text.getOrNull(at - 1)
        val after = text.getOrNull(at + term.length)
        if (isWordLetter(term.first()) && before != null && before.isLetterOrDigit()) return false
        if (isWordLetter(term.last()) && after != null && after.isLetterOrDigit()) return false
        return true
    }

    private fun isWordLetter(c: Char): Boolean = c.isLetterOrDigit() &&
        Character.UnicodeScript.of(c.code) in listOf(
            Character.UnicodeScript.LATIN, Character.UnicodeScript.CYRILLIC,
            Character.UnicodeScript.GREEK, Character.UnicodeScript.COMMON
        )

    /** Letters only Vietnamese among the Latin languages uses: ă đ ơ ư and the Latin Extended Additional tone letters. */
    private fun isVietnamese(c: Char): Boolean = c in "ăĂđĐơƠưƯ" || c in '\u1EA0'..'\u1EF9'

    /** LanguageRecognition's code of the text's script, or null when it has no letters of one. */
    private fun detect(text: String): String? {
        val counts = HashMap<LanguageRecognition, Int>()
        var vietnamese = false
        text.forEach { c ->
            val language = when (Character.UnicodeScript.of(c.code)) {
                Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA -> LanguageRecognition.jp
                Character.UnicodeScript.HANGUL -> LanguageRecognition.kor
                Character.UnicodeScript.THAI -> LanguageRecognition.th
                Character.UnicodeScript.CYRILLIC -> LanguageRecognition.ru
                Character.UnicodeScript.HAN -> LanguageRecognition.zh
                Character.UnicodeScript.LATIN -> if (c.isLetter()) LanguageRecognition.en else null
                else -> null
            } ?: return@forEach
            if (isVietnamese(c)) vietnamese = true
            counts[language] = (counts[language] ?: 0) + 1
        }
        // Japanese mixes kana with Han, so any kana makes it Japanese.
        val found = if (LanguageRecognition.jp in counts) LanguageRecognition.jp else counts.maxByOrNull { it.value }?.key
        return when {
            found == null -> null
            found == LanguageRecognition.en && vietnamese -> LanguageRecognition.vie.language
            else -> found.language
        }
    }

    private fun json(text: String): String {
        val out = StringBuilder("\"")
        text.forEach { c ->
            when {
                c == '"' -> out.append("\\\"")
                c == '\\' -> out.append("\\\\")
                c == '\n' -> out.append("\\n")
                c == '\r' -> out.append("\\r")
                c == '\t' -> out.append("\\t")
                c < ' ' -> out.append("\\u%04x".format(c.code))
                else -> out.append(c)
            }
        }
        return out.append('"').toString()
    }
}
