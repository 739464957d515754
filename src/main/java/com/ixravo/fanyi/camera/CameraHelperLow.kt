/*
 * Implements CameraHelper with empty bodies, so every call returns without acting and the flash is
 * always reported as off.
 */
package com.ixravo.fanyi.camera

import android.media.ImageReader
import android.view.Surface

class CameraHelperLow : CameraHelper {
    override fun openCamera(cameraId: String,  onSuccess: () -> Unit, onFail: (String) -> Unit) {

    }

    override fun preview(outputTarget: Surface, imageReader: ImageReader) {

    }

    override fun takePicture(): Unit {
    }

    override fun closeCamera() {
    }

    /**
     * Nothing stores the value passed to setFlashOpen, so this returns false after any call.
     */
    override fun isFlashOpen(): Boolean {
        return false
    }

    override fun setFlashOpen(isOpen: Boolean) {

    }

}
