// Stand-in for the image host of the morning-read backgrounds (MorningReadContent's bg addresses,
// read through the "image_host" setting): GET /mipmap-hdpi/bg_morningread_NN.png answers a plain
// placeholder PNG, one solid colour per number NN, built here byte by byte; any other path is 404.
package stubs.server

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object ImageServer {
    private val path = Regex("/mipmap-hdpi/bg_morningread_(\\d{2})\\.png")
    private const val WIDTH = 270
    private const val HEIGHT = 480

    fun register(server: HttpServer) {
        server.createContext("/mipmap-hdpi/") { exchange ->
            try {
                val number = path.matchEntire(exchange.requestURI.path)?.groupValues?.get(1)?.toInt()
                if (number == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    val bytes = png(colour(number))
                    exchange.responseHeaders.add("Content-Type", "image/png")
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                }
            } finally {
                exchange.close()
            }
        }
    }

    /** A muted colour that differs from one number to the next (hue steps of 47 degrees). */
    private fun colour(number: Int): Int {
        val hue = (number * 47) % 360 / 60.0
        val x = 1 - Math.abs(hue % 2 - 1)
        val (r, g, b) = when (hue.toInt()) {
            0 -> Triple(1.0, x, 0.0)
            1 -> Triple(x, 1.0, 0.0)
            2 -> Triple(0.0, 1.0, x)
            3 -> Triple(0.0, x, 1.0)
            4 -> Triple(x, 0.0, 1.0)
            else -> Triple(1.0, 0.0, x)
        }
        fun level(v: Double) = (80 + v * 100).toInt()
        return (level(r) shl 16) or (level(g) shl 8) or level(b)
    }

    /** An RGB PNG of WIDTH x HEIGHT filled with one colour. */
    private fun png(rgb: Int): ByteArray {
        val row = ByteArray(1 + WIDTH * 3)
        for (x in 0 until WIDTH) {
            row[1 + x * 3] = (rgb shr 16).toByte()
            row[2 + x * 3] = (rgb shr 8).toByte()
            row[3 + x * 3] = rgb.toByte()
        }
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { out -> repeat(HEIGHT) { out.write(row) } }
        val header = ByteArrayOutputStream()
        DataOutputStream(header).apply {
            writeInt(WIDTH)
            writeInt(HEIGHT)
            writeByte(8) // bit depth
            writeByte(2) // colour type: RGB
            writeByte(0) // compression
            writeByte(0) // filter
            writeByte(0) // no interlace
        }
        val file = ByteArrayOutputStream()
        DataOutputStream(file).apply {
            write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk("IHDR", header.toByteArray())
            chunk("IDAT", pixels.toByteArray())
            chunk("IEND", ByteArray(0))
        }
        return file.toByteArray()
    }

    private fun DataOutputStream.chunk(type: String, data: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        writeInt(data.size)
        write(typeBytes)
        write(data)
        writeInt(CRC32().apply { update(typeBytes); update(data) }.value.toInt())
    }
}
