package com.renlalio.baselibrary.bean

/**
 * One order: the user, the VIP grade (trade code), the price and the plan name.
 */
data class PayBean(val userId: String, val grade: String, val price: Float, val subject: String)
