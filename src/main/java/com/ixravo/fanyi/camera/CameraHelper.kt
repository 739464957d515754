/*
 * Declares camera operations: opening a camera by id with success or failure callbacks, previewing
 * into a Surface and ImageReader, taking a picture, closing, and reading or switching the flash.
 */
package com.ixravo.fanyi.camera

import android.hardware.camera2.CameraAccessException
import android.media.ImageReader
import android.view.Surface

interface CameraHelper {
    @Throws(CameraAccessException::class)
    fun openCamera(cameraId: String, onSuccess: () -> Unit, onFail: (String) -> Unit)
    @Throws(CameraAccessException::class)
    fun preview(outputTarget: Surface, imageReader: ImageReader)
    @Throws(CameraAccessException::class)
    fun takePicture()
    fun closeCamera()
    fun isFlashOpen(): Boolean
    fun setFlashOpen(isOpen: Boolean)
}
