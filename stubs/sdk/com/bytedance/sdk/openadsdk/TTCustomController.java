// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
// Lets the app refuse the SDK access to device data; the stand-in reads none.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    /** Whether the SDK may read the list of installed apps. */
    public boolean alist() {
        return true;
    }
}
