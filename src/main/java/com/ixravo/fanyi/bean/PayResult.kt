package com.ixravo.fanyi.bean

/**
 * The map Alipay's PayTask.payV2 returns: "resultStatus" (e.g. "9000" paid, "6001" cancelled,
 * "4000" failed) and "result" (the signed reply to verify). Read as properties or through the
 * getters.
 */
class PayResult(rawResult: Map<String, String>?) {
    @get:JvmName("resultStatus")
    val resultStatus: String? = rawResult?.get("resultStatus")

    @get:JvmName("result")
    val result: String? = rawResult?.get("result")

    fun getResultStatus(): String? = resultStatus

    fun getResult(): String? = result
}
