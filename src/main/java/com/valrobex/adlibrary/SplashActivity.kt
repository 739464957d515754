/*
 * Starts the ad and analytics SDKs only after the user has accepted an agreement, which is kept as
 * a stored flag. If the flag is already set, startup happens at once. Otherwise the user must
 * accept a non-cancelable agreement dialog first, and declining finishes the screen. After the
 * SDKs start, the splash ad is shown in its container, and gotoHome then opens either the
 * subscription screen or the home screen.
 */
package com.valrobex.adlibrary

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.utils.SPUtil
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    /**
     * The flag is read once, when the activity is constructed, so accepting the dialog affects
     * later launches but not this field.
     */
    private val isAgreement: Boolean = SPUtil.getInstance().getBoolean("AGREEMENT_KEY")
    private var adController: AdController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)

        // The controller is created before initSdk can run, because initSdk calls showAd on it.
        adController = AdController(this, "start_page").setContainer(findViewById(R.id.splashAd))
        if (isAgreement) {
            initSdk()
        } else {
            val agreement = AgreementDialog(this)
            // The dialog is non-cancelable, so the back key or a tap outside cannot skip the
            // choice.
            agreement.setCancelable(false)
            agreement.setOnPositiveClick {
                it.dismiss()
                // The flag is stored before initSdk so that later launches skip the dialog.
                SPUtil.getInstance().putBoolean("AGREEMENT_KEY", true)
                initSdk()
            }
            agreement.setOnNegativeClick {
                it.dismiss()
                finish()
            }
            agreement.show()
        }

        // This request runs on every launch, right after the dialog is shown, not after the user
        // answers it.
        AdUtil.askADConfig()
    }

    private fun initSdk() {
        // The SDK init calls receive the application context rather than the activity.
        application.run {
            //初始化穿山甲广告SDK
            TT_AD.init(this)
            //初始化广点通广告SDK
            GDT_AD.init(this)
        }
        val info = JSONObject()
        try {
            info.put("应用名", applicationInfo.loadLabel(packageManager))
            info.put("包名", packageName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        //数据统计 自动统计
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            BaseConstant.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        // AUTO mode collects page views without manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        // The ad is requested only after both ad SDKs have been initialized.
        adController?.showAd()
    }


    fun gotoHome() {
        // The isFinishing and isDestroyed checks keep a repeated call, or one on a destroyed (rotated)
        // screen, from starting a second screen.
        if (!isFinishing && !isDestroyed) {
            // When LoginBean.canByTryVip() returns true, the subscription screen opens instead of
            // home.
            if (LoginBean.canByTryVip()) {
                startActivity(
                    Intent(
                        this@SplashActivity,
                        BaseConstant.subscriptionActivityCls
                    )
                )
            } else {
                startActivity(Intent(this@SplashActivity, BaseConstant.homeActivityCls))
            }
            // Finishing takes the splash off the back stack, so pressing back on the next screen
            // does not return here.
            finish()
        }
    }
}
