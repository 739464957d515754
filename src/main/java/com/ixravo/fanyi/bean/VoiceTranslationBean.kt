/*
 * The side is fixed at construction, and both texts can be set later.
 */
package com.ixravo.fanyi.bean

class VoiceTranslationBean(val isFromLanguage:Boolean,val id: String) {
    var fromText:String?=null
    var toText:String?=null
}
