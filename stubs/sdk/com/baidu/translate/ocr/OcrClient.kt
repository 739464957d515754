// Stand-in for the Baidu picture translation SDK (com.baidu.translate.ocr): a plain stand-in of the
// picture translation cloud. The text is read by Tesseract (Debian's tesseract-ocr with the language
// packs, run as `tesseract <png> stdout -l <lang> tsv`) in the "from" language (zh chi_sim, en eng,
// jp jpn, kor kor, pt por, fra fra, de deu, it ita, spa spa, ru rus), the bitmap drawn on white first
// so transparent parts read as paper. The lines read are translated into "to" by the translate API
// stand-in (com.baidu.translate.TranslateApi), signed with the app id and secret the client was made with.
// What it returns for a bitmap:
//  - shortest side under 30 px or longest side over 4096 px: error 69006 (size out of range);
//  - otherwise one OcrContent per line Tesseract reads (its words grouped by block, paragraph and
//    line), in Tesseract's reading order: src = the line's words (joined by spaces, but without them
//    for zh and jp), dst = its translation, rect = the union of the words' boxes in the bitmap's pixels;
//  - no words read (a blank picture): error 69004 (nothing recognised);
//  - a translate API error: its code and error_msg; -1 when Tesseract can't be run or the API reached.
// The work runs on a background thread; the listener is called on the main thread.
package com.baidu.translate.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import com.baidu.translate.TranslateApi
import com.baidu.translate.ocr.entity.OcrContent
import com.baidu.translate.ocr.entity.OcrResult
import java.io.File

class OcrClient internal constructor(private val context: Context, private val appId: String, private val appSecret: String) {

    private val languages = mapOf(
        "zh" to "chi_sim", "en" to "eng", "jp" to "jpn", "kor" to "kor", "pt" to "por",
        "fra" to "fra", "de" to "deu", "it" to "ita", "spa" to "spa", "ru" to "rus"
    )

    fun getOcrResult(from: String, to: String, bitmap: Bitmap, listener: (OcrResult) -> Unit) {
        val opaque = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        opaque.eraseColor(Color.WHITE)
        Canvas(opaque).drawBitmap(bitmap, 0f, 0f, null)
        Thread {
            val result = recognize(from, to, opaque)
            Handler(Looper.getMainLooper()).post { listener(result) }
        }.start()
    }

    private fun recognize(from: String, to: String, bitmap: Bitmap): OcrResult {
        val width = bitmap.width
        val height = bitmap.height
        if (minOf(width, height) < 30 || maxOf(width, height) > 4096) {
            return OcrResult(69006, "image size out of range: ${width}x$height", emptyList())
        }
        val png = File.createTempFile("ocr", ".png")
        val tsv = try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout", "-l", languages.getValue(from), "tsv")
                .redirectErrorStream(true).start()
            process.inputStream.bufferedReader().readText().also { process.waitFor() }
        } catch (e: Exception) {
            return OcrResult(-1, "tesseract failed: ${e.message}", emptyList())
        } finally {
            png.delete()
        }
        // Word rows: level 5, page, block, paragraph, line, word, left, top, width, height, conf, text.
        val lines = LinkedHashMap<String, MutableList<List<String>>>()
        tsv.lines().map { it.split("\t") }.filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
            .forEach { lines.getOrPut("${it[2]} ${it[3]} ${it[4]}") { mutableListOf() }.add(it) }
        if (lines.isEmpty()) {
            return OcrResult(69004, "no text recognised", emptyList())
        }
        val separator = if (from == "zh" || from == "jp") "" else " "
        val read = lines.values.map { words ->
            val rect = Rect()
            words.forEach { val (left, top, w, h) = it.subList(6, 10).map(String::toInt); rect.union(left, top, left + w, top + h) }
            words.joinToString(separator) { it[11].trim() } to rect
        }
        val translation = TranslateApi.translate(context, appId, appSecret, read.joinToString("\n") { it.first }, from, to)
        if (translation.error != 0) {
            return OcrResult(translation.error, translation.errorMsg, emptyList())
        }
        return OcrResult(0, "", read.mapIndexed { i, (src, rect) -> OcrContent(src, translation.dst.getOrElse(i) { "" }, rect) })
    }
}
