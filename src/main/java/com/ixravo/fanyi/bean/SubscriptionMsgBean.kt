/*
 * Immutable message entry; equality and copy come from the data class.
 */
package com.ixravo.fanyi.bean

data class SubscriptionMsgBean(val id:Int, val avatar: Int, val name: String, val msg: String, val tag:Int)
