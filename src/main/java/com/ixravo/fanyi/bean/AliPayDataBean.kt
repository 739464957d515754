package com.ixravo.fanyi.bean

/**
 * The pay server's answer to the trial order (periodpay): {"data": {"str": "..."}}, where str is
 * the order string handed to Alipay's PayTask.payV2.
 */
data class AliPayDataBean(val data: Data) {
    data class Data(val str: String)
}
