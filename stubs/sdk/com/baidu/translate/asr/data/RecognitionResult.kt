// Stand-in for the Baidu speech translation SDK (com.baidu.translate.asr): one answer of the
// recognize listener. id names the recognition it belongs to; error 0 means success, otherwise
// errorMsg says why.
package com.baidu.translate.asr.data

class RecognitionResult(
    val id: String,
    val asrResult: String,
    val transResult: String,
    val error: Int,
    val errorMsg: String
)
