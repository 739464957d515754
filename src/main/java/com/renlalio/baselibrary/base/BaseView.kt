package com.renlalio.baselibrary.base

/**
 * 功能描述: MVP模式中View的基类
 */
interface BaseView
