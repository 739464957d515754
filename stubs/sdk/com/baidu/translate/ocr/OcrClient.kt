// Stand-in for the Baidu picture translation SDK (com.baidu.translate.ocr): a plain stand-in of the
// picture translation cloud, worked out on the device from the bitmap itself.
// What it returns for a bitmap:
//  - shortest side under 30 px or longest side over 4096 px: error 69006 (size out of range);
//  - otherwise the background is the most common colour of the bitmap's border; every pixel that
//    differs from it (any channel, alpha included, by more than 48) is ink. Ink is gathered on a
//    grid of square cells (side: the shorter side / 48, at least 4 px); touching ink cells, and ink
//    cells one empty cell apart, form one block (so the letters of a line join up). Each block
//    gives one OcrContent, in reading order (top to bottom, then left to right), N = 1, 2, ...:
//      src = the block's name in the "from" language, dst = in the "to" language, the name being
//      "文字块N" for zh, "Text block N" for en and "Text block N (code)" for any other code;
//      rect = the block's bounds in the bitmap's pixels;
//  - no ink at all (a blank or single-colour picture): error 69004 (nothing recognised).
// The work runs on a background thread; the listener is called on the main thread.
package com.baidu.translate.ocr

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import com.baidu.translate.ocr.entity.OcrContent
import com.baidu.translate.ocr.entity.OcrResult
import kotlin.math.abs

class OcrClient internal constructor() {

    fun getOcrResult(from: String, to: String, bitmap: Bitmap, listener: (OcrResult) -> Unit) {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        Thread {
            val result = recognize(from, to, width, height, pixels)
            Handler(Looper.getMainLooper()).post { listener(result) }
        }.start()
    }

    private fun recognize(from: String, to: String, width: Int, height: Int, pixels: IntArray): OcrResult {
        if (minOf(width, height) < 30 || maxOf(width, height) > 4096) {
            return OcrResult(69006, "image size out of range: ${width}x$height", emptyList())
        }
        val background = borderColour(width, height, pixels)
        val cell = maxOf(4, minOf(width, height) / 48)
        val columns = (width + cell - 1) / cell
        val rows = (height + cell - 1) / cell
        // Bounds of the ink inside each cell, or null when the cell has none.
        val ink = arrayOfNulls<Rect>(columns * rows)
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (!differs(pixels[y * width + x], background)) continue
                val index = (y / cell) * columns + x / cell
                val bounds = ink[index]
                if (bounds == null) ink[index] = Rect(x, y, x + 1, y + 1) else bounds.union(x, y, x + 1, y + 1)
            }
        }
        val blocks = mutableListOf<Rect>()
        val seen = BooleanArray(columns * rows)
        for (start in ink.indices) {
            if (ink[start] == null || seen[start]) continue
            val bounds = Rect(ink[start])
            val queue = ArrayDeque<Int>()
            queue.add(start)
            seen[start] = true
            while (queue.isNotEmpty()) {
                val index = queue.removeFirst()
                bounds.union(ink[index]!!)
                val row = index / columns
                val column = index % columns
                for (r in maxOf(0, row - 2)..minOf(rows - 1, row + 2)) {
                    for (c in maxOf(0, column - 2)..minOf(columns - 1, column + 2)) {
                        val next = r * columns + c
                        if (ink[next] != null && !seen[next]) {
                            seen[next] = true
                            queue.add(next)
                        }
                    }
                }
            }
            blocks.add(bounds)
        }
        if (blocks.isEmpty()) {
            return OcrResult(69004, "no text recognised", emptyList())
        }
        blocks.sortWith(compareBy<Rect> { it.top }.thenBy { it.left })
        return OcrResult(0, "", blocks.mapIndexed { i, rect ->
            OcrContent(blockName(from, i + 1), blockName(to, i + 1), rect)
        })
    }

    private fun borderColour(width: Int, height: Int, pixels: IntArray): Int {
        val counts = HashMap<Int, Int>()
        for (x in 0 until width) {
            counts.merge(pixels[x], 1, Int::plus)
            counts.merge(pixels[(height - 1) * width + x], 1, Int::plus)
        }
        for (y in 0 until height) {
            counts.merge(pixels[y * width], 1, Int::plus)
            counts.merge(pixels[y * width + width - 1], 1, Int::plus)
        }
        return counts.maxByOrNull { it.value }!!.key
    }

    private fun differs(colour: Int, background: Int): Boolean =
        (0..24 step 8).any { shift -> abs((colour shr shift and 0xff) - (background shr shift and 0xff)) > 48 }

    private fun blockName(code: String, n: Int): String = when (code) {
        "zh" -> "文字块$n"
        "en" -> "Text block $n"
        else -> "Text block $n ($code)"
    }
}
