// Stand-in for the Baidu picture translation SDK (com.baidu.translate.ocr): one recognised piece of
// text, src in the source language, dst its translation, rect where it sits in the picture (pixels).
package com.baidu.translate.ocr.entity

import android.graphics.Rect

class OcrContent(val src: String, val dst: String, val rect: Rect)
