// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): plain stand-in, not the vendor's code.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    /** Told when the user closes an express ad ("不感兴趣"). */
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value);

        void onCancel();
    }
}
