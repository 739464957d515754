/*
 * Immutable holder for one VIP plan entry; equality and copy come from the data class.
 */
package com.ixravo.fanyi.bean

data class VipItemBean(val name: String, val tag1: String, val tag2:String, val price:Double, val vipType: String,
                       val period: Int, val singleAmount: Float, val body: String, val subject: String)
