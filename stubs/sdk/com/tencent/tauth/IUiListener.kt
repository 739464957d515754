// Stand-in for the QQ login SDK (com.tencent.tauth): the listener the sign-in answers through.
// Only the members the app calls.
package com.tencent.tauth

interface IUiListener {
    fun onComplete(any: Any?)

    fun onError(e: UiError?)

    fun onCancel()
}
