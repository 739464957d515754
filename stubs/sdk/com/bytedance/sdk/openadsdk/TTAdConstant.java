// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** Portrait orientation for video ads. */
    public static final int VERTICAL = 1;

    private TTAdConstant() {}
}
