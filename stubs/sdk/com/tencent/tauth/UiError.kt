// Stand-in for the QQ login SDK (com.tencent.tauth): the error a failed sign-in reports.
// The app only names the type; the stand-in's sign-in never fails.
package com.tencent.tauth

class UiError
