// Stand-in for the Baidu picture translation SDK (com.baidu.translate.ocr): makes the client for the
// app's id and secret, which sign its translate API calls (see OcrClient for what it answers).
package com.baidu.translate.ocr

import android.content.Context

object OcrClientFactory {
    fun create(context: Context, appId: String, appSecret: String): OcrClient =
        OcrClient(context.applicationContext ?: context, appId, appSecret)
}
