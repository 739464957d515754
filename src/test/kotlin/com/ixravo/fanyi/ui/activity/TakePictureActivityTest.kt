/*
 * Drives the camera translation screen on Robolectric's camera2 shadows with native graphics.
 * SceneTextureView makes the preview return a fixed scene of two text lines. RecordingSession
 * records the flash mode of the preview request and counts still captures; its static fields are
 * reset before each test. The tests grant the camera permission, hand the texture view a surface,
 * press the shutter and pass a frame to the listener the activity registered on its reader, then
 * check the result. In full-screen mode the translations are placed over the picture at each
 * line's position. Part mode translates only the smeared area. A picked local photo goes straight
 * to the contrast page, and without permission nothing opens.
 */
package com.ixravo.fanyi.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixravo.fanyi.R
import com.valrobex.translate.idleUntil
import com.valrobex.translate.shownDialogs
import com.valrobex.translate.textsOf
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServers

/**
 * Both shadows replace their framework classes for every test here; native graphics mode makes
 * Canvas draw real pixels, so the scene's text is actually in the bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TakePictureActivityTest.SceneTextureView::class, TakePictureActivityTest.RecordingSession::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TakePictureActivityTest {
    /** What the camera sees: two lines of text on white, one a travel phrase. Robolectric's TextureView has no frames. */
    @Implements(TextureView::class)
    class SceneTextureView : ShadowTextureView() {
        @Implementation
        protected fun getBitmap(bitmap: Bitmap): Bitmap = scene(bitmap)
    }

    companion object {
        /**
         * Paints the given bitmap in place and returns it: white background, anti-aliased text at
         * size 36, "Thank you" with its baseline at (20,70) and "Platform 3" at (60,330).
         */
        fun scene(bitmap: Bitmap): Bitmap = bitmap.apply {
            eraseColor(Color.WHITE)
            val paint = Paint().apply { isAntiAlias = true; textSize = 36f }
            Canvas(this).run { drawText("Thank you", 20f, 70f, paint); drawText("Platform 3", 60f, 330f, paint) }
        }
    }

    /** The camera session: keeps the flash mode of the repeating preview and counts still captures. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    class RecordingSession : ShadowCameraCaptureSessionImpl() {
        companion object {
            /**
             * Static, so tests can read them without the shadow instance. Null flash means no
             * repeating request was ever set; start resets both fields.
             */
            var flash: Int? = null
            var captures = 0
        }

        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            // Recorded before delegating, so flash always holds the mode of the latest preview
            // request.
            flash = request.get(CaptureRequest.FLASH_MODE)
            return super.setRepeatingRequest(request, callback, handler)
        }

        @Implementation
        override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            captures++
            return super.capture(request, callback, handler)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept as the controller, since setup has already created, started and resumed the activity
     * and the retake test drives its lifecycle further.
     */
    private val screen by lazy { Robolectric.buildActivity(TakePictureActivity::class.java).setup() }
    private val act by lazy { screen.get() }

    @Before
    fun start() {
        StandInServers.pointSettings()
        RecordingSession.flash = null
        RecordingSession.captures = 0
        // Registers camera "0" with default characteristics so the activity has a camera to open.
        app.getSystemService(CameraManager::class.java).let { shadowOf(it).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics()) }
    }

    private fun click(id: Int) = act.findViewById<View>(id).performClick()

    /** The texture view's surface arrives, as when the screen shows. */
    private fun surfaceReady() {
        val view = act.findViewById<TextureView>(R.id.textureView)
        val texture = SurfaceTexture(0)
        view.setSurfaceTexture(texture)
        // The availability callback is called directly with the view's current size, as the view
        // would when shown.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, view.width, view.height)
        // A condition that never becomes true makes idleUntil run the looper for 300 ms, time for
        // the camera to open and the preview to start.
        idleUntil(300) { false }
    }

    private fun granted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        surfaceReady()
    }

    /** Presses the shutter; the still capture the camera took lands in the activity's reader. */
    private fun takePicture() {
        val before = RecordingSession.captures
        click(R.id.takePicture)
        // The count rises by exactly one, so one shutter press issues one still capture.
        assertEquals(before + 1, RecordingSession.captures)
        // Reflection reads the activity's imageReader field and the framework reader's mListener,
        // so the test can call the listener the activity registered.
        val reader = TakePictureActivity::class.java.getDeclaredField("imageReader").apply { isAccessible = true }.get(act)
        val listener = ImageReader::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(reader) as ImageReader.OnImageAvailableListener
        val frame = ImageReader.newInstance(64, 64, PixelFormat.RGBA_8888, 1)
        // A 64×64 RGBA reader takes one buffer; locking and posting its surface queues an image
        // the listener can acquire.
        frame.surface.run { unlockCanvasAndPost(lockCanvas(null)) }
        listener.onImageAvailable(frame)
    }

    private fun shown(id: Int) = act.findViewById<View>(id).visibility == View.VISIBLE

    /** The contrast page the activity opened: its texts. */
    private fun contrastPage(): List<String> {
        // nextStartedActivity takes the intent off the queue, so each started activity is checked
        // once.
        val next = shadowOf(act).nextStartedActivity
        assertEquals(ContrastActivity::class.java.name, next.component!!.className)
        // Builds the contrast page from the captured intent and returns its texts in view order.
        return textsOf(Robolectric.buildActivity(ContrastActivity::class.java, next).setup().get())
    }

    /**
     * The contrast page lists its two header texts and then, for each line, the source, the
     * translation and three action labels; "Platform 3" comes back unchanged, so it appears twice.
     */
    private val twoLines = listOf("原文对照", "编辑原文", "Thank you", "谢谢", "全屏", "复制", "举报", "Platform 3", "Platform 3", "全屏", "复制", "举报")

    @Test
    fun previewOpensOnAGrantedCamera() {
        granted()
        // The open preview runs a repeating request with the flash off, and only the preview block
        // is visible.
        assertEquals(CaptureRequest.FLASH_MODE_OFF, RecordingSession.flash)
        assertTrue(shown(R.id.previewBlock))
        assertFalse(shown(R.id.takeImage) || shown(R.id.viewSwitcher))
        click(R.id.contrast)
        // Before any picture is taken, contrast is refused with a toast.
        assertEquals("请先拍照或选择一张照片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fullScreenCaptureLaysTheTranslationOverThePicture() {
        granted()
        takePicture()
        click(R.id.contrast)
        // While recognition runs, contrast only shows a toast.
        assertEquals("正在识别中...", ShadowToast.getTextOfLatestToast())
        val overlay = act.findViewById<ViewGroup>(R.id.fullTranslationResult)
        // The overlay gets one child per line of the scene once recognition finishes.
        assertTrue(idleUntil { overlay.childCount == 2 })
        val placed = (0 until overlay.childCount).map { overlay.getChildAt(it) as TextView }
        assertEquals(listOf("谢谢", "Platform 3"), placed.map { it.text.toString() })
        // At the top left of each line's ink (drawn from the baselines at 20,70 and 60,330).
        listOf(21f, 43f, 63f, 303f).zip(placed.flatMap { listOf(it.translationX, it.translationY) }).forEach { assertEquals(it.first, it.second, 2f) }
        assertTrue(shown(R.id.takeImage) && shown(R.id.fullTranslationResultBg) && shown(R.id.fullScreenBottomView))
        assertTrue(shownDialogs().isEmpty())
        click(R.id.contrast)
        assertEquals(twoLines, contrastPage())
    }

    @Test
    fun fullScreenCaptureWithoutAFrameClosesTheLoadingDialog() {
        granted()
        // Laid out at 0×0, the view has no frame to read, and the loading dialog must still be
        // closed.
        act.findViewById<View>(R.id.textureView).layout(0, 0, 0, 0) // a view of no size has no frame to read
        takePicture()
        assertTrue(shownDialogs().isEmpty())
    }

    @Test
    fun retakeAfterTheContrastPageOpensTheCameraAndRecognizesAgain() {
        granted()
        takePicture()
        val overlay = act.findViewById<ViewGroup>(R.id.fullTranslationResult)
        assertTrue(idleUntil { overlay.childCount == 2 })
        click(R.id.contrast)
        // Pause and stop as if the contrast page covered the screen, then restart and resume on
        // return; the overlay keeps both children.
        screen.pause().stop().restart().start().resume() // the contrast page shown, then closed
        assertEquals(2, overlay.childCount)
        click(R.id.remake)
        // remake reopens the camera, and the 300 ms idle lets the preview restart before the next
        // shutter press.
        idleUntil(300) { false }
        takePicture()
        click(R.id.contrast)
        // The new picture is recognized from scratch: the toast shows again and the overlay
        // refills with two children.
        assertEquals("正在识别中...", ShadowToast.getTextOfLatestToast())
        assertTrue(idleUntil { overlay.childCount == 2 })
    }

    @Test
    fun partModeTranslatesTheSmearedPart() {
        granted()
        click(R.id.partScreen)
        takePicture()
        // After the capture, part mode shows the smearing hint and the coating card, with no
        // dialog.
        assertEquals("请涂抹需要翻译的地方后单击 翻译 按钮", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(R.id.coatingCard) && shown(R.id.partScreenBottomView) && shownDialogs().isEmpty())
        val card = act.findViewById<View>(R.id.coatingCard)
        // Touches on the card only count once it has been laid out with a size.
        assertTrue(idleUntil { card.isLaidOut })
        click(R.id.translationBtn)
        // With nothing smeared, the recognized content is empty and a toast says so.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "识别内容为空" })
        val t = SystemClock.uptimeMillis()
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 40f, 0))
        // The stroke runs from (10,40) to (200,80), going back and forth between x 10 and x 200 at
        // every 10 pixels of y.
        for (y in 40..80 step 10) listOf(10f, 200f).forEach { card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, it, y.toFloat(), 0)) }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200f, 80f, 0))
        click(R.id.translationBtn)
        assertTrue(idleUntil { shadowOf(act).peekNextStartedActivity() != null })
        // take(7) keeps the two header texts plus the first line's source, translation and three
        // labels, so only "Thank you" was smeared.
        assertEquals(twoLines.take(7), contrastPage())
    }

    @Test
    fun localPhotoOpensTheContrastPage() {
        click(R.id.localPhoto)
        val pick = shadowOf(act).nextStartedActivity
        // The picker asks GET_CONTENT for any image type.
        assertEquals("android.intent.action.GET_CONTENT image/*", "${pick.action} ${pick.type}")
        val file = File(app.cacheDir, "photo.png")
        // The same scene, drawn into a 320×400 bitmap and saved as PNG, becomes the picked photo.
        file.outputStream().use { scene(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returning the file as the picker's OK result makes the activity recognize it and open
        // the contrast page.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(idleUntil { shadowOf(act).peekNextStartedActivity() != null })
        assertEquals(twoLines, contrastPage())
    }

    @Test
    fun flashTogglesTheTorch() {
        granted()
        click(R.id.other)
        // The first press of other sets FLASH_MODE_TORCH on the repeating request, and the second
        // sets it back to off.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, RecordingSession.flash)
        click(R.id.other)
        assertEquals(CaptureRequest.FLASH_MODE_OFF, RecordingSession.flash)
    }

    @Test
    fun withoutCameraPermissionNothingOpens() {
        surfaceReady()
        // Without the permission, the arriving surface only raises this toast.
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        click(R.id.takePicture)
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast())
        // Flash is still null and the capture count is zero, so neither a preview request nor a
        // still capture was made.
        assertEquals(null, RecordingSession.flash)
        assertEquals(0, RecordingSession.captures)
        assertTrue(shownDialogs().isEmpty())
    }
}
