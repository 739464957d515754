package com.renlalio.baselibrary.ui

/**
 * The agreement AgreementContentActivity shows.
 */
enum class AgreementType {
    fuwu, //服务协议
}
