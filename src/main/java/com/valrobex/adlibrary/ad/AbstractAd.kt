package com.valrobex.adlibrary.ad

import android.app.Activity

/**
 * 各广告平台的父类；失败重试时 reRequestAction 收到的就是这个类型，调用方据此换到另一平台
 */
abstract class AbstractAd(activity: Activity)
