/*
 * Hosts the home translation screen, where each entry tile logs a click event, passes a login
 * check and, when it needs audio or the camera, a permission request before launching its
 * activity. Every launch then goes through the overridden startActivity. VIP users go straight
 * through and the general-translation screen is never blocked; anything else uses one of three
 * free launches counted in shared preferences before VIP is required. Language recognition runs in
 * place through three lazily built dialogs (input, result and failure), linked by a network
 * request that is cancelled when the view is destroyed. An ad controller is created with the view
 * and shown on the first resume.
 */
package com.ixravo.fanyi.ui.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.android.volley.toolbox.StringRequest
import com.ixravo.fanyi.R
import com.ixravo.fanyi.net.BaiduApi
import com.ixravo.fanyi.res.FieldProfession
import com.ixravo.fanyi.ui.activity.FieldProfessionActivity
import com.ixravo.fanyi.ui.activity.GeneralTranslationActivity
import com.ixravo.fanyi.ui.activity.TakePictureActivity
import com.ixravo.fanyi.ui.activity.VoiceTranslationActivity
import com.ixravo.fanyi.ui.activity.VoiceTranslationLongActivity
import com.valrobex.adlibrary.manager.AdController
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.LoginActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.clickStatistics
import com.renlalio.baselibrary.utils.requestPermission
import com.renlalio.baselibrary.utils.toast

class FanyiFragment : Fragment(R.layout.fragment_fanyi) {

    companion object {
        /**
         * Key of the free-launch counter in SPUtil, shared by addOneFree and isFree.
         */
        private const val FREE_COUNT_K = "free_count_k"

        /**
         * Read, add one, write back; a missing key reads as 0, so the first call stores 1.
         */
        fun addOneFree() {
            val count = SPUtil.getInstance().getInt(FREE_COUNT_K, 0)
            SPUtil.getInstance().putInt(FREE_COUNT_K, count + 1)
        }

        /**
         * Counts 0, 1 and 2 give true and 3 or more give false, so three counted launches are
         * free.
         */
        fun isFree(): Boolean {
            val count = SPUtil.getInstance().getInt(FREE_COUNT_K, 0)
            return count < 3
        }
    }

    private var adController: AdController? = null

    /**
     * Held so onDestroyView can cancel a recognition still in flight.
     */
    private var recognitionRequest: StringRequest? = null
    // 文本识别对话框
    private val recognitionDialog: Dialog? by lazy {
        // If the fragment has no context at first access, lazy keeps the null for this fragment
        // instance, and every later ?. call on this dialog does nothing.
        context?.let {
            Dialog(it).apply {
                setContentView(R.layout.dialog_recognition_input)
                val srcText = findViewById<EditText>(R.id.srcText)
                findViewById<View>(R.id.clickRecognition).setOnClickListener {
                    val src = srcText.text.toString()
                    // Empty or whitespace-only input shows a toast and sends no request.
                    if (src.isBlank()) {
                        this@FanyiFragment.toast(this@FanyiFragment.context, "请输入要识别的内容")
                    } else {
                        sendRecognitionRequest(src)
                    }
                }
            }
        }
    }

    // 文本识别结果对话框
    private val recognitionResultDialog: Dialog? by lazy {
        context?.let {
            Dialog(it).apply {
                setContentView(R.layout.dialog_recognition_result)
                findViewById<View>(R.id.reRecognition).setOnClickListener {
                    // The input dialog is reopened only when it is not already on screen, then
                    // this result dialog closes itself.
                    if (recognitionDialog?.isShowing != true) {
                        recognitionDialog?.show()
                    }
                    dismiss()
                }
            }
        }
    }

    // 文本识别失败对话框
    private val reRecognitionDialog: Dialog? by lazy {
        context?.let {
            Dialog(it).apply {
                setContentView(R.layout.dialog_recognition_fail)
                // The failure path never dismisses the input dialog, so it is normally still
                // showing and this click only closes the failure dialog.
                findViewById<View>(R.id.reRecognition).setOnClickListener {
                    if (recognitionDialog?.isShowing != true) {
                        recognitionDialog?.show()
                    }
                    dismiss()
                }
            }
        }
    }

    private fun sendRecognitionRequest(text: String) {
        // On success the callback receives an object with icon and countryName, closes the input
        // dialog and fills the result dialog. On failure it receives the tip text and the input
        // dialog stays open beneath.
        recognitionRequest = BaiduApi.languageRecognition(
            text,
            {
                // 识别成功
                recognitionDialog?.dismiss()
                recognitionResultDialog?.run {
                    findViewById<ImageView>(R.id.nationalFlag).setImageResource(it.icon)
                    findViewById<TextView>(R.id.recognitionLanguage).text = it.countryName
                    show()
                }
            },
            {
                // 识别失败
                reRecognitionDialog?.run {
                    findViewById<TextView>(R.id.recognitionFailTip).text = it
                    show()
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            // The ad container is looked up in the host activity's view hierarchy, not in the
            // fragment's own view.
            adController = AdController(it, "home_page").setContainer(it.findViewById<LinearLayout>(R.id.homeAdView))
        }

        initListener()
    }

    private fun initListener() {
        // view!! holds because initListener is called only from onViewCreated, after the view
        // exists.
        view!!.findViewById<RelativeLayout>(R.id.voice).setOnClickListener {
            clickStatistics("10002_speech_translation")
            loginPre {
                // The activity starts only when requestPermission returns true; otherwise this
                // click does nothing more.
                if (requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), 0,
                        "语音翻译需要使用录音机，使用录音机需要您授予应用录音权限，立刻授权？"
                    )
                ) {
                    startActivity(Intent(context, VoiceTranslationActivity::class.java))
                }
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.longVoice).setOnClickListener {
            clickStatistics("10004_long_speech_translation")
            loginPre {
                if (requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), 0,
                        "长语音翻译需要使用录音机，使用录音机需要您授予应用录音权限，立刻授权？"
                    )
                ) {
                    startActivity(Intent(context, VoiceTranslationLongActivity::class.java))
                }
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.takePicture).setOnClickListener {
            clickStatistics("10001_photo_translation")
            loginPre {
                if (requestPermission(arrayOf(Manifest.permission.CAMERA), 0,
                        "拍照翻译需要使用相机，使用相机需要您授予应用相机权限，立刻授权？"
                    )
                ) {
                    startActivity(Intent(context, TakePictureActivity::class.java))
                }
            }
        }
        // Unlike the other tiles, recognition skips loginPre and never goes through startActivity,
        // so it needs no login and uses no free launch.
        view!!.findViewById<RelativeLayout>(R.id.recognition).setOnClickListener {
            clickStatistics("10003_language_identification")
            if (recognitionDialog?.isShowing != true) {
                recognitionDialog?.show()
            }
        }
        view!!.findViewById<LinearLayout>(R.id.electronics).setOnClickListener {
            clickStatistics("10005_electronic_science")
            loginPre {
                startActivity(FieldProfessionActivity.getIntent(context, FieldProfession.electronics))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.finance).setOnClickListener {
            clickStatistics("10006_finance")
            loginPre {
                startActivity(FieldProfessionActivity.getIntent(context, FieldProfession.finance))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.mechanics).setOnClickListener {
            clickStatistics("10007_hydraulic_machinery")
            loginPre {
                startActivity(FieldProfessionActivity.getIntent(context, FieldProfession.mechanics))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.medicine).setOnClickListener {
            clickStatistics("10009_biomedicine")
            loginPre {
                startActivity(FieldProfessionActivity.getIntent(context, FieldProfession.medicine))
            }
        }
        view!!.findViewById<LinearLayout>(R.id.novel).setOnClickListener {
            clickStatistics("10008_network_literature")
            loginPre {
                startActivity(FieldProfessionActivity.getIntent(context, FieldProfession.novel))
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.gtTranslation).setOnClickListener {
            clickStatistics("10000_input_box")
            loginPre {
                startActivity(GeneralTranslationActivity.getIntent(context))
            }
        }
        // Opens the general translation screen in speaking mode, so, like gtTranslation, it is
        // never blocked by the free-launch limit.
        view!!.findViewById<ImageView>(R.id.voiceInput_home).setOnClickListener {
            loginPre {
                if (requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), 0,
                        "语音输入需要使用录音机，使用录音机需要您授予应用录音权限，立刻授权？"
                    )
                ) {
                    startActivity(GeneralTranslationActivity.getIntent(context, isSpeak = true))
                }
            }
        }
    }

    override fun startActivity(intent: Intent?) {
        // A null res means the user is not logged in; vip > 0 means VIP, which skips all gating
        // and counting.
        val res = LoginBean.liveData.value
        if (res != null && res.vip > 0) {
            // vip
        } else {
            // Calls super directly so that the VIP or login screen does not pass back through this
            // override's gating and counting.
            fun superStartActivity() {
                if (res != null) {
                    super.startActivity(Intent(context, BaseConstant.newOpenVipActivity))
                } else {
                    super.startActivity(Intent(context, LoginActivity::class.java))
                }
            }

            val className = intent?.component?.className
            // Compared by the target's component class name; an intent with no component yields
            // null and is treated as another feature.
            if (className == GeneralTranslationActivity::class.java.name) {
                // 通用翻译
            } else {
                // 其他功能
                if (isFree()) {
                    // free
                } else {
                    // Once three launches are counted (count 3), a dialog offers VIP. The return
                    // means the requested activity is not started and the count is not raised.
                    AlertDialog.Builder(context)
                        .setMessage("使用该功能需要开通VIP")
                        .setPositiveButton("去开通") { dialogInterface, _ ->
                            superStartActivity()
                            dialogInterface.dismiss()
                        }
                        .setNegativeButton("取消") { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }
                        .show()
                    return
                }
            }
        }

        // Every non-VIP launch that reaches here raises the counter. GeneralTranslationActivity
        // launches are never blocked, but they still use up the free launches of the other
        // features.
        if (res == null || res.vip <= 0) {
            addOneFree()
        }
        super.startActivity(intent)
    }

    /**
     * Only checks that login data exists; VIP status is checked later in startActivity.
     */
    private fun loginPre(action: () -> Unit) {
        if (LoginBean.liveData.value != null) {
            action()
        } else {
            toast("请先登录")
            // super.startActivity bypasses the override, so opening the login screen neither asks
            // for VIP nor counts a free launch.
            super.startActivity(Intent(requireContext(), LoginActivity::class.java))
        }
    }

    /**
     * Kept on the fragment rather than the view, so recreating the view does not show the ad
     * again.
     */
    private var isFirst = true

    override fun onResume() {
        super.onResume()
        // 仅在首次显示时展示广告
        if (isFirst) {
            isFirst = false
            adController?.showAd()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the pending Volley request stops its callbacks from reaching the dialogs once
        // the view is gone.
        recognitionRequest?.cancel()
    }
}
