/*
 * Runs a camera translation screen: a TextureView shows the live camera, a capture or a gallery
 * image goes to an OCR client with the chosen source and target language codes, and the results
 * are shown or handed to ContrastActivity. The surface callback creates a one-slot ImageReader and
 * starts the preview. takePicture clears isPreview, and the reader's listener then grabs the
 * TextureView frame for either full mode (OCR runs at once and translated text is laid over the
 * image) or part mode (the user marks the image and taps translate). Each path stores its pairs in
 * recognitionResult, and the OCR callbacks drop results that arrive after the user went back to
 * the preview.
 */
package com.ixravo.fanyi.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.ImageReader
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap

import com.baidu.translate.ocr.OcrClient
import com.baidu.translate.ocr.OcrClientFactory
import com.baidu.translate.ocr.entity.OcrContent
import com.baidu.translate.ocr.entity.OcrResult
import com.ixravo.fanyi.R
import com.ixravo.fanyi.bean.TranslationBean
import com.ixravo.fanyi.camera.CameraHelper
import com.ixravo.fanyi.camera.CameraHelper21
import com.ixravo.fanyi.camera.CameraHelperLow
import com.ixravo.fanyi.view.CoatingCardView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.longToast
import com.renlalio.baselibrary.utils.toast

import java.io.FileNotFoundException

class TakePictureActivity : StateActivity(R.layout.activity_take_picture) {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the gallery pick started by the
         * localPhoto button.
         */
        private const val OPEN_CHOOSE_ALBUM_CODE = 22

        /**
         * Maps each language code to a display name and an icon. setCurrentFrom, setCurrentTo and
         * both dialogs look entries up by code. The codes are unique, so findLast returns the
         * single match, and a code missing from this table is ignored by the setters.
         */
        private val languageToIcon = arrayOf(
            LanguageBean("zh", "中文", R.mipmap.ic_country_1),
            LanguageBean("en", "英语", R.mipmap.ic_country_2),
            LanguageBean("jp", "日语", R.mipmap.ic_country_3),
            LanguageBean("kor", "韩语", R.mipmap.ic_country_4),
            LanguageBean("pt", "葡萄牙语", R.mipmap.ic_country_11),
            LanguageBean("fra", "法语", R.mipmap.ic_country_5),
            LanguageBean("de", "德语", R.mipmap.ic_country_6),
            LanguageBean("it", "意大利语", R.mipmap.ic_country_12),
            LanguageBean("spa", "西班牙语", R.mipmap.ic_country_7),
            LanguageBean("ru", "俄语", R.mipmap.ic_country_10),
        )

    }


    /**
     * Chosen once in onCreate by API level, but every call that uses it is further gated to API 21
     * and above.
     */
    private var cameraHelper: CameraHelper? = null
    /**
     * Created in the surface callback, or in takePicture if still null, and passed to the helper's
     * preview together with the texture surface.
     */
    private var imageReader: ImageReader? = null
    /**
     * Set by preview and openCameraPreview, cleared by takePicture. The full and part OCR
     * callbacks check it so a result that arrives after the user returned to the live preview is
     * discarded.
     */
    private var isPreview = false
    /**
     * Built lazily on the first recognition, so the full, part and gallery paths all share one
     * client.
     */
    private val client : OcrClient by lazy { OcrClientFactory.create(this, "YOUR_APP_ID", "YOUR_APP_SECRET") }

    /**
     * null means no result yet (recognition pending, or cleared by preview), while an empty list
     * means recognition finished with no text. The contrast button tells these two cases apart.
     */
    private var recognitionResult : List<TranslationBean>? = null

    /**
     * Language defaults are en to zh. They change only through setCurrentFrom and setCurrentTo, so
     * they always hold codes found in languageToIcon.
     */
    private var currentTranslator = TranslatorType.full
    private var currentFromLanguage = "en"
    private var currentToLanguage = "zh"
    /**
     * full recognises the whole frame right after capture. part hands the frame to the coating
     * card, and OCR waits for the translate button.
     */
    enum class TranslatorType {
        full, part
    }

    /**
     * Built once on the first tap and then reused. The click handler rebinds the selection state
     * and listeners on every opening. It is a separate instance from the target dialog although
     * both inflate the same layouts, so their views never clash.
     */
    private val fromLanguageDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val dialogContent : ViewGroup?= findViewById(R.id.dialogContent)
            LayoutInflater.from(dialogContent?.context).inflate(R.layout.content_take_language,dialogContent,false).apply {
                dialogContent?.addView(this)
            }
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }
    private val toLanguageDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val dialogContent : ViewGroup?= findViewById(R.id.dialogContent)
            LayoutInflater.from(dialogContent?.context).inflate(R.layout.content_take_language,dialogContent,false).apply {
                dialogContent?.addView(this)
            }
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }


    private var fullState = ""
    private var partState = ""
    private var pictureState = ""


    /**
     * Shared spinner that cannot be cancelled. takePicture and partTranslation show it, and it is
     * closed by the image listener or an OCR callback. The transparent decor leaves only the
     * progress bar visible.
     */
    private val loadingDialog by lazy {
        Dialog(this).apply {
            val progressBar = ProgressBar(this@TakePictureActivity)
            window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
            setContentView(progressBar)
            setCancelable(false)
        }

    }


    /**
     * Picks the camera helper, wires the texture listener and the buttons. The camera itself opens
     * only once the texture surface is available.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraHelper = CameraHelper21(this)
        }else{
            cameraHelper = CameraHelperLow()
        }

        findViewById<TextureView>(R.id.textureView).surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The reader is sized to the TextureView surface and holds one image at a time. The
                // one it replaces is closed.
                imageReader?.close()
                imageReader = ImageReader.newInstance(width,height,ImageFormat.JPEG,1)
                // Permission is only checked here, never requested. Without it there is no preview
                // and no image listener, only a toast.
                if (ContextCompat.checkSelfPermission(this@TakePictureActivity,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    openCameraPreview()
                    imageReader?.run {
                        // Attached on the main thread right after the preview is opened, so the
                        // listener's callbacks also arrive on the main thread.
                        initImageAvailableListener(this)
                    }
                }else{
                    toast("没有相机权限")
                }
            }
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }

        initListener()
    }

    /**
     * Returning to the activity while previewing re-hides any leftover result overlays, and preview
     * opens the camera that onStop closed again.
     */
    override fun onStart() {
        super.onStart()
        // After a capture isPreview is false, so coming back from ContrastActivity keeps the
        // captured image and overlays, and the camera stays closed until remake or the close
        // button calls preview.
        if (isPreview) {
            preview()
        }
    }

    /**
     * The camera is closed every time the activity stops, and onStart reopens it only in preview
     * state.
     */
    override fun onStop() {
        super.onStop()
        closeCamera()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.swopIcon).setOnClickListener {
            // Example: from en and to zh gives previousFrom = "en", then from becomes zh and to
            // becomes en.
            val previousFrom = currentFromLanguage
            setCurrentFrom(currentToLanguage)
            setCurrentTo(previousFrom)
        }
        // Full mode starts selected, matching the default currentTranslator.
        findViewById<LinearLayout>(R.id.fullScreen).isSelected = true
        findViewById<LinearLayout>(R.id.fullScreen).setOnClickListener {
            // The guard keeps repeated taps from adding another slide. Each accepted tap moves
            // both tabs by the tapped tab's width, left for full and right for part, so
            // alternating taps return them to their start.
            if (it.isSelected){
                return@setOnClickListener
            }
            currentTranslator = TranslatorType.full
            findViewById<LinearLayout>(R.id.partScreen).isSelected = false
            it.isSelected = true
            findViewById<LinearLayout>(R.id.fullScreen).animate().setDuration(500).translationXBy(-it.width.toFloat()).start()
            findViewById<LinearLayout>(R.id.partScreen).animate().setDuration(500).translationXBy(-it.width.toFloat()).start()
        }
        findViewById<LinearLayout>(R.id.partScreen).setOnClickListener {
            if (it.isSelected){
                return@setOnClickListener
            }
            currentTranslator = TranslatorType.part
            findViewById<LinearLayout>(R.id.fullScreen).isSelected = false
            it.isSelected = true
            findViewById<LinearLayout>(R.id.fullScreen).animate().setDuration(500).translationXBy(it.width.toFloat()).start()
            findViewById<LinearLayout>(R.id.partScreen).animate().setDuration(500).translationXBy(it.width.toFloat()).start()
        }
        findViewById<ImageView>(R.id.takePicture).setOnClickListener {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            }else{
                toast("没有相机权限")
            }

        }
        findViewById<LinearLayout>(R.id.fromLanguageView).setOnClickListener {
            // Skips the rebinding while the dialog is already open.
            if (fromLanguageDialog.isShowing)return@setOnClickListener
            fromLanguageDialog.run {
                val chineseLanguage = findViewById<View>(R.id.chineseLanguage)
                val englishLanguage = findViewById<View>(R.id.englishLanguage)
                val japaneseLanguage = findViewById<View>(R.id.japaneseLanguage)
                val korean = findViewById<View>(R.id.Korean)
                val russian = findViewById<View>(R.id.Russian)
                val portuguese = findViewById<View>(R.id.Portuguese)
                val german = findViewById<View>(R.id.German)
                val french = findViewById<View>(R.id.French)
                val spanish = findViewById<View>(R.id.Spanish)
                val italian = findViewById<View>(R.id.IT)
                val currentCountry =  findViewById<TextView>(R.id.currentCountry)
                // Each button is paired with its code. A code that is absent from languageToIcon
                // would make setCurrentFrom ignore the choice.
                val languageButtons = arrayOf(
                    chineseLanguage to "zh",
                    englishLanguage to "en",
                    japaneseLanguage to "jp",
                    korean to "kor",
                    russian to "ru",
                    portuguese to "pt",
                    german to "de",
                    french to "fra",
                    spanish to "spa",
                    italian to "it",
                )

                // Names the current source language in the header, and the loop below highlights
                // only its button.
                val currentLan = languageToIcon.findLast { it.language == currentFromLanguage }
                currentCountry?.text = currentLan?.country

                // A tap finds the pair that owns the view, applies its code and dismisses. A view
                // not found in the pairs just dismisses.
                val defListener = { view : View ->
                    languageButtons.findLast { it.first == view }?.run {
                        setCurrentFrom(second)
                    }
                    dismiss()
                }

                for (i in languageButtons.indices){
                    languageButtons[i].run {
                        first?.isSelected = second == currentLan?.language
                        first?.setOnClickListener { clicked -> defListener(clicked) }
                    }
                }
                show()
            }

        }
        // Same flow as the source dialog, but it reads and writes currentToLanguage.
        findViewById<LinearLayout>(R.id.toLanguageView).setOnClickListener {
            if (toLanguageDialog.isShowing)return@setOnClickListener
            toLanguageDialog.run {
                val chineseLanguage = findViewById<View>(R.id.chineseLanguage)
                val englishLanguage = findViewById<View>(R.id.englishLanguage)
                val japaneseLanguage = findViewById<View>(R.id.japaneseLanguage)
                val korean = findViewById<View>(R.id.Korean)
                val russian = findViewById<View>(R.id.Russian)
                val portuguese = findViewById<View>(R.id.Portuguese)
                val german = findViewById<View>(R.id.German)
                val french = findViewById<View>(R.id.French)
                val spanish = findViewById<View>(R.id.Spanish)
                val italian = findViewById<View>(R.id.IT)
                val currentCountry =  findViewById<TextView>(R.id.currentCountry)
                val languageButtons = arrayOf(
                    chineseLanguage to "zh",
                    englishLanguage to "en",
                    japaneseLanguage to "jp",
                    korean to "kor",
                    russian to "ru",
                    portuguese to "pt",
                    german to "de",
                    french to "fra",
                    spanish to "spa",
                    italian to "it",
                )

                val currentLan = languageToIcon.findLast { it.language == currentToLanguage }
                currentCountry?.text = currentLan?.country

                val defListener = { view : View ->
                    languageButtons.findLast { it.first == view }?.run {
                        setCurrentTo(second)
                    }
                    dismiss()
                }

                for (i in languageButtons.indices){
                    languageButtons[i].run {
                        first?.isSelected = second == currentLan?.language
                        first?.setOnClickListener { clicked -> defListener(clicked) }
                    }
                }
                show()
            }

        }

        // Opens a picker for any image. The result comes back in onActivityResult under
        // OPEN_CHOOSE_ALBUM_CODE.
        findViewById<ImageView>(R.id.localPhoto).setOnClickListener {
            Intent("android.intent.action.GET_CONTENT").run {
                type = "image/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(this, OPEN_CHOOSE_ALBUM_CODE)
            }
        }

        // Shows arBg behind the overlays and flips the overlay text to black, or back to white
        // without it, so the text stays readable either way. The toast appears when no full-mode
        // results are visible, but the switch still applies.
        findViewById<SwitchCompat>(R.id.arSwitch).setOnCheckedChangeListener { _, isChecked ->
            if (findViewById<FrameLayout>(R.id.fullTranslationResultBg).visibility != View.VISIBLE) {
                toast("请稍后")
            }
            val visibility : Int = if (isChecked) View.VISIBLE else View.GONE
            val textViewColor : Int = if (isChecked) Color.BLACK else Color.WHITE
            findViewById<FrameLayout>(R.id.arBg).visibility = visibility
            for (i in  0 until findViewById<FrameLayout>(R.id.fullTranslationResult).childCount){
                findViewById<FrameLayout>(R.id.fullTranslationResult).getChildAt(i)?.run {
                    if (this is TextView){
                        setTextColor(textViewColor)
                    }
                }
            }
        }
        // The flash state is read from the helper and inverted, and only on API 21 and above.
        findViewById<ImageView>(R.id.other).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if (cameraHelper?.isFlashOpen() == true) {
                    cameraHelper?.setFlashOpen(false)
                }else{
                    cameraHelper?.setFlashOpen(true)
                }
            }

        }

        // Returns to the live preview and clears the last capture and its result.
        findViewById<ImageView>(R.id.remake).setOnClickListener { preview() }

        // Checks in order: still previewing, recognition still running (null), then no text found
        // (empty). Only a non-empty result opens ContrastActivity.
        findViewById<ImageView>(R.id.contrast).setOnClickListener {
            if (isPreview){
                toast("请先拍照或选择一张照片")
                return@setOnClickListener
            }
            val recognitionResult = this.recognitionResult
            if (recognitionResult == null){
                toast("正在识别中...")
                return@setOnClickListener
            }
            if (recognitionResult.isEmpty()){
                toast("未识别到结果")
                return@setOnClickListener
            }
            startActivity(ContrastActivity.getIntent(this,recognitionResult,currentFromLanguage,currentToLanguage))
        }

        // In part mode, whatever the coating card currently draws is rendered to a bitmap and sent
        // to OCR.
        findViewById<TextView>(R.id.translationBtn).setOnClickListener {
            val coatingCard = findViewById<CoatingCardView>(R.id.coatingCard)
            partTranslation(coatingCard.drawToBitmap())
        }
        findViewById<ImageView>(R.id.closeTranslationBtn).setOnClickListener {
            preview()
        }


    }

    /**
     * Only successful gallery picks with a URI are handled. use closes the stream after decoding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_CHOOSE_ALBUM_CODE && RESULT_OK == resultCode){
            if (data != null){
                val uri = data.data
                if (uri != null){
                    try {
                        contentResolver.openInputStream(uri).use {
                            // Catches failures while decoding or starting recognition. The outer
                            // catch covers openInputStream not finding the file.
                            try {
                                val bitmap = BitmapFactory.decodeStream(it)
                                localPicture(bitmap)
                            } catch (e: Exception) {
                                toast("读取照片失败")
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        toast("没有找到文件")
                    }
                }
            }

        }
    }

    /**init camera**/
    private fun initImageAvailableListener(imageReader: ImageReader) {
        // With a null handler the listener runs on the looper of the registering thread, the main
        // thread here, so it can touch views. The JPEG is closed unread because the shown picture
        // comes from TextureView.getBitmap, and closing frees the reader's single slot for the
        // next capture.
        imageReader.setOnImageAvailableListener({
            it.acquireLatestImage().close()
            // Common to both modes: show the captured image and the bottom bar, and hide the
            // preview controls.
            findViewById<ImageView>(R.id.takeImage).visibility = View.VISIBLE
            findViewById<ViewSwitcher>(R.id.viewSwitcher).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.previewBlock).visibility = View.INVISIBLE
            when(currentTranslator){
                TranslatorType.full -> {
                    // TextureView.getBitmap() can return null. In that case no image is shown and
                    // no OCR runs, so the loading dialog is closed here, but the bottom bar still
                    // switches.
                    findViewById<TextureView>(R.id.textureView).bitmap?.let {
                        findViewById<ImageView>(R.id.takeImage).setImageBitmap(it)
                        fullTranslation(it)
                    } ?: loadingDialog.dismiss()
                    // showNext is called only when the current child is not the full-mode bar, so
                    // repeated captures in the same mode do not flip it away.
                    if (findViewById<ViewSwitcher>(R.id.viewSwitcher).currentView != findViewById<ConstraintLayout>(R.id.fullScreenBottomView)){
                        findViewById<ViewSwitcher>(R.id.viewSwitcher).showNext()
                    }
                }
                TranslatorType.part -> {
                    // In part mode the frame becomes the card's preBitmap. No OCR runs yet, so the
                    // dialog is closed here.
                    findViewById<TextureView>(R.id.textureView).bitmap?.run {
                        findViewById<ImageView>(R.id.takeImage).setImageBitmap(this)
                        findViewById<CoatingCardView>(R.id.coatingCard).visibility = View.VISIBLE
                        findViewById<CoatingCardView>(R.id.coatingCard).preBitmap = this
                    }
                    if (findViewById<ViewSwitcher>(R.id.viewSwitcher).currentView != findViewById<ConstraintLayout>(R.id.partScreenBottomView)){
                        findViewById<ViewSwitcher>(R.id.viewSwitcher).showNext()
                    }
                    if (loadingDialog.isShowing){
                        loadingDialog.dismiss()
                    }
                    longToast("请涂抹需要翻译的地方后单击 翻译 按钮")
                }

            }
        },null)
    }

    /**
     * Runs OCR on the whole captured frame. The callback builds one overlay TextView per
     * recognised block and the list for ContrastActivity.
     */
    private fun fullTranslation(bitmap: Bitmap) {
        fullState = "全屏识别，正在识别"
        client.getOcrResult(currentFromLanguage, currentToLanguage, bitmap) {
            // The dialog is closed before the isPreview check, so it never outlives a discarded
            // result.
            if (loadingDialog.isShowing){
                loadingDialog.dismiss()
            }
            if (isPreview) return@getOcrResult
            fullState = "全屏识别，结果回调"
            if (it.error != 0){
                errorMsg(it)
                return@getOcrResult
            }

            // Shown only for a successful result, and the AR switch checks this visibility.
            findViewById<FrameLayout>(R.id.fullTranslationResultBg).visibility = View.VISIBLE

            val recognitionResult = mutableListOf<TranslationBean>()
            // One Paint is reused to measure every block.
            val textPaint = Paint()

            for (obj in it.contents) {
                if (obj is OcrContent) {
                    recognitionResult.add(TranslationBean(obj.src,obj.dst,currentFromLanguage,currentToLanguage))
                    val textView = TextView(this)
                    textView.text = obj.dst

                    // shrink the font until the longest line fits the recognized area, but not below 7sp
                    var minFontSize = 14
                    // Example: the size is decremented before measuring, so the first try is 13sp;
                    // if the longest line fits, 13sp is used. If it never fits, the tries go 12,
                    // 11 and so on to 7, where minFontSize >= 8 fails and 7sp is kept even if too
                    // wide. Longest means most characters, not widest measured.
                    obj.dst.split("\n").maxBy { s -> s.length }?.run {
                        var result : Rect
                        do {
                            minFontSize--
                            textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,minFontSize.toFloat(),resources.displayMetrics)

                            result = Rect()
                            textPaint.getTextBounds(this,0,this.length,result)
                        } while (result.width() > obj.rect.width() && minFontSize >= 8)
                    }
                    textView.setTextColor(Color.WHITE)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,minFontSize.toFloat())
                    textView.setTextIsSelectable(true)
                    iLog(obj.dst)
                    textView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    // The OCR rectangle's left and top become pixel offsets in the result frame.
                    // getBitmap returns a bitmap of the TextureView's size, so the text lines up
                    // as far as that frame matches the texture view.
                    textView.translationX = obj.rect.left.toFloat()
                    textView.translationY = obj.rect.top.toFloat()
                    findViewById<FrameLayout>(R.id.fullTranslationResult).addView(textView)
                }
            }
            // Published only after all overlays are added. Until then the contrast button reports
            // that recognition is still running.
            this.recognitionResult = recognitionResult

        }
    }

    /**
     * Shows the dialog itself because it starts from the translate button, not from a capture.
     */
    private fun partTranslation(bitmap: Bitmap) {
        if (!loadingDialog.isShowing){
            loadingDialog.show()
        }
        partState = "选取识别，正在识别"
        client.getOcrResult(currentFromLanguage, currentToLanguage, bitmap) {
            partState = "选取识别，结果回调"
            if (loadingDialog.isShowing){
                loadingDialog.dismiss()
            }
            if (isPreview) return@getOcrResult
            if (it.error != 0){
                errorMsg(it)
                return@getOcrResult
            }
            val recognitionResult = mutableListOf<TranslationBean>()
            for (obj in it.contents) {
                if (obj is OcrContent) {
                    recognitionResult.add(TranslationBean(obj.src,obj.dst,currentFromLanguage,currentToLanguage))
                }
            }

            // Stored even when empty, so the contrast button then reports no result instead of
            // recognition in progress.
            this.recognitionResult = recognitionResult
            if (recognitionResult.isEmpty()){
                toast("未识别到文字")
                return@getOcrResult
            }

            // Part mode shows no overlays, and a non-empty result goes straight to
            // ContrastActivity.
            startActivity(ContrastActivity.getIntent(this,recognitionResult,currentFromLanguage,currentToLanguage))
        }
    }

    /**
     * Logs the code and message, then maps each listed code to a fixed toast. Any other code shows
     * the raw code and message.
     */
    private fun errorMsg(ocrResult: OcrResult) {
        if (ocrResult.error != 0){
            eLog("错误码：" + ocrResult.error + ",描述:" + ocrResult.errorMsg)

            when(ocrResult.error){
                (-1010)->{
                    toast("HTTP请求失败(errorMsg中会有statusCode)")
                }
                (-1006)->{
                    toast("网络请求超时失败")
                }
                (-1004)->{
                    toast("图片大小超过最大支持50M")
                }
                (-1002)->{
                    toast("本地图片文件无效")
                }
                (52001)->{
                    toast("请求超时，请重试 ")
                }
                (52002)->{
                    toast("请求超时请重试 ")
                }
                (54003)->{
                    toast("访问频率受限 ")
                }
                (54004)->{
                    toast("账户余额不足 ")
                }
                (54005)->{
                    toast("请稍后再试  ")
                }
                (69002)->{
                    toast("图片识别超时")
                }
                (69003)->{
                    toast("内容识别失败")
                }
                (69004)->{
                    toast("识别内容为空")
                }
                (69005)->{
                    toast("图片大小超限（超过4M）")
                }
                (69006)->{
                    toast("图片尺寸不符合标准（最短边至少30px，最长边最大4096px）")
                }
                (69007)->{
                    toast("图片格式不支持（png/jpg）")
                }
                else->{
                    toast("错误码：" + ocrResult.error + ",描述:" + ocrResult.errorMsg)
                }
            }
        }
    }

    /**
     * The gallery path does not touch the loading dialog, isPreview or the overlays. Errors show
     * the client's errorMsg as is, and a non-empty result opens ContrastActivity.
     */
    private fun localPicture(bitmap: Bitmap) {
        pictureState = "本地照片，正在识别"
        client.getOcrResult(currentFromLanguage, currentToLanguage, bitmap) {
            pictureState = "本地照片，结果回调"
            if (it.error != 0){
                toast(it.errorMsg)
            }else{
                val recognitionResult = mutableListOf<TranslationBean>()
                for (obj in it.contents) {
                    if (obj is OcrContent) {
                        recognitionResult.add(TranslationBean(obj.src,obj.dst,currentFromLanguage,currentToLanguage))
                    }
                }
                this.recognitionResult = recognitionResult
                if (recognitionResult.isEmpty()){
                    toast("未识别到文字")
                    return@getOcrResult
                }
                startActivity(ContrastActivity.getIntent(this,recognitionResult,currentFromLanguage,currentToLanguage))
            }

        }
    }

    /**
     * This resets the overlays, the controls and the last recognition. Once the texture is up and
     * the camera allowed, openCameraPreview does it and opens the camera again, which onStop closes.
     */
    private fun preview() {
        isPreview = true
        recognitionResult = null
        if (findViewById<TextureView>(R.id.textureView).isAvailable && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return openCameraPreview()
        // This reset path leaves the camera closed, and the surface callback opens it once the
        // texture becomes available with permission granted.
        findViewById<FrameLayout>(R.id.fullTranslationResult).removeAllViews()
        findViewById<ConstraintLayout>(R.id.previewBlock).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fullTranslationResultBg).visibility = View.GONE
        findViewById<FrameLayout>(R.id.arBg).visibility = View.GONE
        findViewById<SwitchCompat>(R.id.arSwitch).isChecked = false
        findViewById<CoatingCardView>(R.id.coatingCard).visibility = View.GONE
        findViewById<ViewSwitcher>(R.id.viewSwitcher).visibility = View.GONE
        findViewById<ImageView>(R.id.takeImage).visibility = View.GONE
    }

    /**
     * Resets the result UI, then opens the camera through the helper. The preview starts inside
     * the open callback with a Surface wrapping the texture plus the reader.
     */
    private fun openCameraPreview() {
        isPreview = true
        findViewById<FrameLayout>(R.id.fullTranslationResult).removeAllViews()
        findViewById<ConstraintLayout>(R.id.previewBlock).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fullTranslationResultBg).visibility = View.GONE
        findViewById<FrameLayout>(R.id.arBg).visibility = View.GONE
        findViewById<SwitchCompat>(R.id.arSwitch).isChecked = false
        findViewById<CoatingCardView>(R.id.coatingCard).visibility = View.GONE
        findViewById<ViewSwitcher>(R.id.viewSwitcher).visibility = View.GONE
        findViewById<ImageView>(R.id.takeImage).visibility = View.GONE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                cameraHelper?.openCamera("0",{
                    try {
                        cameraHelper?.run {
                            // If the SurfaceTexture or the reader is null, the callback returns
                            // without starting the preview.
                            val surface = Surface(findViewById<TextureView>(R.id.textureView)?.surfaceTexture ?: return@openCamera)
                            preview(surface,imageReader?:return@openCamera)
                        }
                    } catch (e: java.lang.Exception) {
                        toast("预览失败")
                        finish()
                    }
                }){
                }
            } catch (e: Exception) {
                toast("打开相机失败")
                finish()
            }
        }
    }


    private fun takePicture() {
        loadingDialog.show()
        // Cleared before the capture so the OCR callbacks that this capture starts keep their
        // results.
        isPreview = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (imageReader == null){
                // Fallback reader sized to the TextureView's current size, with the listener
                // attached before capturing.
                imageReader = ImageReader.newInstance(
                        findViewById<TextureView>(R.id.textureView).width,
                        findViewById<TextureView>(R.id.textureView).height,
                        ImageFormat.JPEG,
                        1
                ).also { initImageAvailableListener(it) }
            }
            try {
                cameraHelper?.takePicture()
            } catch (e: Exception) {
                toast("打开摄像头失败")
                finish()
            }
        }
    }


    override fun isStatusBarDarkFont(): Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        // The camera is closed before the reader it was previewing into.
        closeCamera()
        imageReader?.close()
    }

    private fun closeCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraHelper?.closeCamera()
        }
    }

    /**
     * Updates the icon, title and code together, and only when the code is in languageToIcon. An
     * unknown code leaves all three unchanged.
     */
    private fun setCurrentFrom(language : String){
        val bean = languageToIcon.findLast {
            it.language == language
        }

        bean?.run {
            findViewById<ImageView>(R.id.fromLanguageIcon).setImageResource(icon)
            findViewById<TextView>(R.id.fromLanguageTitle).text = country
            currentFromLanguage = this.language
        }
    }

    private fun setCurrentTo(language : String){
        val bean = languageToIcon.findLast {
            it.language == language
        }
        bean?.run {
            findViewById<ImageView>(R.id.toLanguageIcon).setImageResource(icon)
            findViewById<TextView>(R.id.toLanguageTitle).text = country
            currentToLanguage = this.language
        }
    }

    /**
     * language is the code passed to OCR and matched in lookups, country is the text shown in the
     * bar and dialogs, and icon is a drawable resource id.
     */
    class LanguageBean(val language : String, val country : String, val icon : Int)


}
