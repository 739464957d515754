package com.valrobex.adlibrary.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import com.valrobex.adlibrary.adInterface.IBannerAd
import com.valrobex.adlibrary.adInterface.ILoadRewardVideoAd
import com.valrobex.adlibrary.adInterface.INativeAd
import com.valrobex.adlibrary.adInterface.IRewardVideoLoadingCall
import com.valrobex.adlibrary.adInterface.IRewardVideoPlayCall
import com.valrobex.adlibrary.adInterface.IShowRewardVideo
import com.valrobex.adlibrary.adInterface.ISplashAd
import com.valrobex.adlibrary.util.AdConstants
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog

/**
 * 腾讯广点通
 *1.banner  2.native  3.splash  4.video  5.insert
 */
@SuppressLint("StaticFieldLeak")
class GDT_AD(private val activity: Activity) : AbstractAd(activity), ISplashAd, INativeAd, IBannerAd,
    ILoadRewardVideoAd {

    private var splashGDTAd: SplashAD? = null
    private var nativeGDTAd: NativeExpressADView? = null
    private var bannerGDTAd: UnifiedBannerView? = null
    private var insertGDTAd: UnifiedInterstitialAD? = null

    /**
     * As in TT_AD: once set to true these flags stay true for the life of this instance, and while
     * isTimeOut is true every splash callback returns early.
     */
    private var isHandlerAd = false
    private var isTimeOut = false


    /**
     * 开屏广告
     * @param container 要展示的布局
     * @param finishAction 关闭或者加载失败执行的动作
     * @param reRequestAction != null 需要重新请求
     */
    override fun showSplashAd(
        container: ViewGroup,
        finishAction: () -> Unit,
        reRequestAction: ((AbstractAd) -> Unit)?
    ) {
        MobclickAgent.onEvent(activity, AdConstants.SPLASH_REQUEST_GDT)

        val gdtSplashAdListener = object : SplashADListener {
            override fun onADLoaded(expireTimestamp: Long) {
                isHandlerAd = true
                if (isTimeOut) return
                MobclickAgent.onEvent(activity, AdConstants.SPLASH_REQUEST_SUCCESS_GDT)
                // Anything left in the container is removed before the splash view is attached.
                container.removeAllViews()
                splashGDTAd?.showAd(container)
            }

            override fun onNoAD(error: AdError?) {
                isHandlerAd = true
                if (isTimeOut) return
                MobclickAgent.onEvent(activity, AdConstants.SPLASH_ERROR_GDT)
                eLog("腾讯开屏code: ${error?.errorCode} message:${error?.errorMsg}")
                // As in TT_AD: finishAction runs only when reRequestAction is null.
                reRequestAction?.invoke(this@GDT_AD) ?: finishAction()
            }

            override fun onADExposure() {
                MobclickAgent.onEvent(activity, AdConstants.SPLASH_SHOW_GDT)
            }

            override fun onADClicked() {}

            override fun onADDismissed() {
                // Closing the splash ad ends the splash flow through finishAction.
                finishAction()
            }
        }
        splashGDTAd = SplashAD(activity, AdConstants.kGDTMobSDKKaiPingKey, gdtSplashAdListener, AD_TIME_OUT)
        splashGDTAd?.fetchAdOnly()

        // Treat the request as failed if no callback arrived in time, the same way as TT_AD.
        BaseConstant.mainHandler.postDelayed({
            if (isHandlerAd) return@postDelayed
            container.removeAllViews()
            gdtSplashAdListener.onNoAD(null)
            isTimeOut = true
        }, AD_TIME_OUT.toLong())
    }

    /**
     * 原生广告
     * @param container 要展示的布局
     * @param adCount 要加载广告的个数
     * @param reRequestAction != null 需要重新请求
     */
    override fun showNativeAd(container: ViewGroup, adCount: Int, reRequestAction: ((AbstractAd) -> Unit)?) {
        MobclickAgent.onEvent(activity, AdConstants.NATIVE_REQUEST_GDT)

        val nativeExpressAD = NativeExpressAD(
            activity,
            ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
            AdConstants.kGDTMobSDKNativeKey,
            object : NativeExpressAD.NativeExpressADListener {
                override fun onNoAD(error: AdError?) {
                    MobclickAgent.onEvent(activity, AdConstants.NATIVE_ERROR_GDT)
                    eLog("腾讯原生广告请求失败code:${error?.errorCode} msg:${error?.errorMsg}")
                    // If reRequestAction is null, a failed native request leaves the container
                    // unchanged.
                    reRequestAction?.invoke(this@GDT_AD)
                }

                override fun onADLoaded(ads: MutableList<NativeExpressADView>?) {
                    MobclickAgent.onEvent(activity, AdConstants.NATIVE_REQUEST_SUCCESS_GDT)
                    iLog("腾讯原生广告加载成功")
                    // The previous native ad is destroyed before its reference is replaced.
                    nativeGDTAd?.destroy()
                    nativeGDTAd = ads?.get(0)
                    nativeGDTAd?.render()
                }

                override fun onRenderFail(adView: NativeExpressADView?) {
                    MobclickAgent.onEvent(activity, AdConstants.NATIVE_FAIL_GDT)
                }

                override fun onRenderSuccess(adView: NativeExpressADView) {
                    // The container is cleared first, so it holds at most one rendered ad view.
                    container.removeAllViews()
                    container.addView(adView)
                }

                override fun onADExposure(adView: NativeExpressADView?) {
                    MobclickAgent.onEvent(activity, AdConstants.NATIVE_SHOW_GDT)
                }

                override fun onADClicked(adView: NativeExpressADView?) {}

                override fun onADClosed(adView: NativeExpressADView?) {
                    // Closing the ad removes it from its container, like a dislike in TT_AD.
                    container.removeAllViews()
                }
            })
        nativeExpressAD.loadAD(adCount)
    }

    /**
     * 返回Banner广告
     * @param container 要显示的布局
     */
    override fun showBannerAd(container: ViewGroup) {
        // The earlier banner is destroyed before the new one replaces it.
        bannerGDTAd?.destroy()
        val bannerView = UnifiedBannerView(activity, AdConstants.kGDTMobSDKBannerKey, object : UnifiedBannerADListener {
            override fun onNoAD(error: AdError?) {
                eLog("腾讯Banner广告请求失败code:${error?.errorCode} msg:${error?.errorMsg}")
            }

            override fun onADReceive() {
                iLog("腾讯Banner广告加载成功")
            }

            override fun onADExposure() {}

            override fun onADClicked() {}

            override fun onADClosed() {
                container.removeAllViews()
            }
        })
        bannerGDTAd = bannerView
        container.removeAllViews()
        container.addView(bannerView)
        bannerView.loadAD()
    }

    /**
     * 插屏广告，加载成功后直接展示
     */
    fun showInsertAd() {
        // The earlier interstitial is destroyed before the new one replaces it.
        insertGDTAd?.destroy()
        insertGDTAd = UnifiedInterstitialAD(activity, AdConstants.kGDTMobSDKChaPingKey, object : UnifiedInterstitialADListener {
            override fun onADReceive() {
                iLog("腾讯插屏广告加载成功")
                insertGDTAd?.show()
            }

            override fun onNoAD(error: AdError?) {
                eLog("腾讯插屏广告请求失败code:${error?.errorCode} msg:${error?.errorMsg}")
            }

            override fun onADExposure() {}

            override fun onADClicked() {}

            override fun onADClosed() {}
        })
        insertGDTAd?.loadAD()
    }

    /**
     * 加载激励视频广告
     * @param call 触发点添加的监听
     */
    override fun loadRewardVideoAd(call: IRewardVideoLoadingCall) {
        val rewardVideo = RewardVideoShow(call)
        rewardVideo.ad = RewardVideoAD(activity, AdConstants.kGDTMobSDKJiLiKey, rewardVideo)
        rewardVideo.ad?.loadAD()
    }


    companion object {
        /**
         * This value is in milliseconds and is passed to SplashAD as its fetch delay.
         */
        private const val AD_TIME_OUT = 2000

        fun init(context: Context) {
            GDTAdSdk.initWithoutStart(context, AdConstants.kGDTMobSDKAppKey)
            GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
                override fun onStartSuccess() {
                    iLog("腾讯初始化成功")
                }

                override fun onStartFailed(e: Exception?) {
                    iLog("腾讯初始化失败")
                }
            })
        }
    }

    /**
     * The SDK takes the listener when the ad is created, so this one listener carries both the
     * load result (to call) and the playback events (to the IRewardVideoPlayCall given at show).
     * As in TT_AD, close and error during playback are both reported as onAdClose.
     */
    private class RewardVideoShow(private val call: IRewardVideoLoadingCall) : RewardVideoADListener, IShowRewardVideo {
        var ad: RewardVideoAD? = null
        private var play: IRewardVideoPlayCall? = null

        override fun showRewardVideo(activity: Activity, play: IRewardVideoPlayCall) {
            // The play callback is set before the ad is shown, so events from the start of
            // playback reach it.
            this.play = play
            ad?.showAD(activity)
        }

        override fun onADLoad() {
            iLog("激励视频加载成功")
            call.onRewardSuccess(this)
        }

        override fun onError(error: AdError?) {
            eLog("腾讯视频广告失败code:${error?.errorCode} msg:${error?.errorMsg}")
            // Before the ad is shown this is a failed load; while it plays it is reported as a close.
            play?.onAdClose() ?: call.onVideoError()
        }

        override fun onADShow() {
            iLog("激励视频   onADShow")
        }

        override fun onVideoComplete() {
            iLog("激励视频   onVideoComplete")
            play?.onVideoComplete()
        }

        override fun onReward(map: MutableMap<String, Any>?) {
            iLog("激励视频，奖励有效")
            play?.onRewardVerify(true)
        }

        override fun onADClose() {
            iLog("激励视频   onADClose")
            play?.onAdClose()
        }
    }

}
