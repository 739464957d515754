package com.ixravo.fanyi.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.view.Surface

/**
 * camera2 implementation. All camera callbacks run on the main thread, so onSuccess and onFail
 * may touch views. preview() shows the camera in outputTarget and registers the ImageReader as
 * the second output of the session; takePicture() sends one still capture into the ImageReader,
 * whose OnImageAvailableListener then fires. The flash is a torch kept on in the repeating
 * preview request and in the still capture.
 */
class CameraHelper21(activity: Activity) : CameraHelper {

    private val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private val handler = Handler(Looper.getMainLooper())

    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var previewRequest: CaptureRequest.Builder? = null
    private var imageReader: ImageReader? = null
    private var flashOpen = false

    /** The caller checks the CAMERA permission before opening. */
    @SuppressLint("MissingPermission")
    @Throws(CameraAccessException::class)
    override fun openCamera(cameraId: String, onSuccess: () -> Unit, onFail: (String) -> Unit) {
        closeCamera()
        cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                onSuccess()
            }

            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                if (cameraDevice == camera) cameraDevice = null
                onFail("相机已断开")
            }

            override fun onError(camera: CameraDevice, error: Int) {
                camera.close()
                if (cameraDevice == camera) cameraDevice = null
                onFail("相机出错:$error")
            }
        }, handler)
    }

    @Throws(CameraAccessException::class)
    override fun preview(outputTarget: Surface, imageReader: ImageReader) {
        val camera = cameraDevice ?: throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "camera not open")
        session?.close()
        session = null
        this.imageReader = imageReader
        val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(outputTarget)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            set(CaptureRequest.FLASH_MODE, flashMode())
        }
        previewRequest = request
        @Suppress("DEPRECATION")
        camera.createCaptureSession(listOf(outputTarget, imageReader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(captureSession: CameraCaptureSession) {
                // A session configured after the camera was closed or reopened is not used.
                if (cameraDevice != camera || previewRequest != request) {
                    captureSession.close()
                    return
                }
                session = captureSession
                captureSession.setRepeatingRequest(request.build(), null, handler)
            }

            override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                captureSession.close()
            }
        }, handler)
    }

    @Throws(CameraAccessException::class)
    override fun takePicture() {
        val camera = cameraDevice ?: throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "camera not open")
        val captureSession = session ?: throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "preview not started")
        val reader = imageReader ?: throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "no image reader")
        val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
            addTarget(reader.surface)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            set(CaptureRequest.FLASH_MODE, flashMode())
        }
        captureSession.capture(request.build(), null, handler)
    }

    override fun closeCamera() {
        session?.close()
        session = null
        previewRequest = null
        cameraDevice?.close()
        cameraDevice = null
    }

    override fun isFlashOpen(): Boolean = flashOpen

    /** Takes effect at once while previewing, otherwise with the next preview. */
    override fun setFlashOpen(isOpen: Boolean) {
        flashOpen = isOpen
        val request = previewRequest ?: return
        request.set(CaptureRequest.FLASH_MODE, flashMode())
        try {
            session?.setRepeatingRequest(request.build(), null, handler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // The session was closed in the meantime; the flag still applies to the next preview.
        }
    }

    private fun flashMode(): Int =
        if (flashOpen) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
}
