// Stand-in for the Baidu picture translation SDK (com.baidu.translate.ocr): the answer for one
// picture. error 0 means success with contents; otherwise errorMsg says why.
package com.baidu.translate.ocr.entity

class OcrResult(val error: Int, val errorMsg: String, val contents: List<OcrContent>)
