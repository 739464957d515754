/*
 * Wraps the TTAdSdk ad SDK for one activity, covering splash, native express, banner, reward
 * video, draw-feed and full-screen video ads. Each request builds an AdSlot from an AdConstants
 * slot id, creates an ad native through adManager, and handles the result in SDK callbacks that
 * put the rendered view into the caller's container or notify the caller's listener. init must run
 * first, because adManager reads TTAdSdk.getAdManager() on every access. The splash flags are
 * shared between SDK callbacks and a delayed timeout task, and the companion keeps at most one
 * full-screen ad for tryShowFullVideo to use.
 */
package com.valrobex.adlibrary.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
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
 *1.banner  2.native  3.splash  4.video
 */
@SuppressLint("StaticFieldLeak")
class TT_AD(private val activity: Activity) : AbstractAd(activity), ISplashAd, INativeAd, IBannerAd,
    ILoadRewardVideoAd {

    /**
     * Holds the last loaded native express ad, so the next successful native load can destroy it
     * before replacing it.
     */
    private var nativeTTAd: TTNativeExpressAd? = null
    /**
     * Holds the last banner ad, so the next successful banner load can destroy it before replacing
     * it.
     */
    private var bannerTTAd: TTNativeExpressAd? = null
    private var insertTTAd: TTNativeExpressAd? = null

    /**
     * Set by every splash callback; the timeout task reads it to decide whether the request
     * already got an answer.
     */
    private var isHandlerAd = false
    /**
     * Set by the timeout task after it has reported failure itself, so SDK callbacks that arrive
     * later return at once and the finish or re-request action runs only once.
     */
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
        // Logs an analytics event for each splash request, before any result is known.
        MobclickAgent.onEvent(activity, AdConstants.SPLASH_REQUEST_TT)

        val adNative = adManager.createAdNative(activity)
        // Image size is given in pixels and express size in dp; for example, 1080x2340 px at
        // density 3.0 gives 360x780 dp.
        val adSlot = AdSlot.Builder().setCodeId(AdConstants.kTouTiaoKaiPing)
            .setImageAcceptedSize(
                activity.resources.displayMetrics.widthPixels,
                activity.resources.displayMetrics.heightPixels
            )
            .setExpressViewAcceptedSize(
                activity.resources.displayMetrics.widthPixels / activity.resources.displayMetrics.density,
                activity.resources.displayMetrics.heightPixels / activity.resources.displayMetrics.density
            )
            .build()
        val ttSplashAdListener = object : TTAdNative.CSJSplashAdListener {
            // A successful load only marks the request as handled; the ad is shown in
            // onSplashRenderSuccess.
            override fun onSplashLoadSuccess(splashAd: CSJSplashAd?) {
                isHandlerAd = true
                if (isTimeOut) return
            }

            override fun onSplashLoadFail(error: CSJAdError?) {
                isHandlerAd = true
                if (isTimeOut) return
                MobclickAgent.onEvent(activity, AdConstants.SPLASH_ERROR_TT)
                eLog("头条开屏code: ${error?.code} message:${error?.msg}")
                // invoke returns a non-null Unit whenever reRequestAction exists, so the elvis
                // runs finishAction only when reRequestAction is null. Otherwise the caller gets
                // this instance and can try another ad source.
                reRequestAction?.invoke(this@TT_AD) ?: finishAction()
            }

            override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd?) {
                isHandlerAd = true
                if (isTimeOut) return
                // Clears anything already in the container so that only the splash view remains.
                container.removeAllViews()
                csjSplashAd?.showSplashView(container)
                csjSplashAd?.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(ad: CSJSplashAd?) {}

                    override fun onSplashAdClick(ad: CSJSplashAd?) {}

                    // Any close type ends the splash, whether the ad was skipped or timed out.
                    override fun onSplashAdClose(ad: CSJSplashAd?, type: Int) {
                        finishAction()
                    }
                })
            }

            // A render failure is handled the same way as a load failure, with the same analytics
            // event and fallback.
            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                isHandlerAd = true
                if (isTimeOut) return
                MobclickAgent.onEvent(activity, AdConstants.SPLASH_ERROR_TT)
                eLog("头条开屏code: ${error?.code} message:${error?.msg}")
                reRequestAction?.invoke(this@TT_AD) ?: finishAction()
            }
        }
        // The SDK timeout and the delayed check below use the same AD_TIME_OUT of 2000 ms.
        adNative?.loadSplashAd(adSlot, ttSplashAdListener, AD_TIME_OUT)

        // Treat the request as failed if no callback arrived in time
        BaseConstant.mainHandler.postDelayed({
            // If no callback came within 2000 ms, the listener's failure path runs here with a
            // null error, so the log shows null code and message. That call happens before
            // isTimeOut is set, so it gets past its own guard, and only later SDK callbacks are
            // blocked.
            if (isHandlerAd) return@postDelayed
            container.removeAllViews()
            ttSplashAdListener.onSplashLoadFail(null)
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
        MobclickAgent.onEvent(activity, AdConstants.NATIVE_REQUEST_TT)

        // A container that has not been laid out yet reports width 0. It then falls back to two
        // thirds of the screen, for example 1080 px * 2 / 3 = 720 px, which becomes 240 dp at
        // density 3.0.
        val width = if (container.width == 0) {
            container.resources.displayMetrics.widthPixels * 2 / 3
        } else {
            container.width
        }
        val expressViewWidth = width / container.resources.displayMetrics.density

        val adNative = adManager.createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(AdConstants.kTouTiaoSeniorKey)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(expressViewWidth, 0f)
            .setImageAcceptedSize(640, 320)
            .build()
        // Requests one ad; the first ad in the returned list is the one rendered.
        adNative?.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                MobclickAgent.onEvent(activity, AdConstants.NATIVE_ERROR_TT)
                eLog("头条原生广告请求失败code:${code} msg:${message}")
                // On failure the caller can retry through reRequestAction; when it is null,
                // nothing else happens.
                reRequestAction?.invoke(this@TT_AD)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // Counts a successful load; a separate event is counted only when the ad is
                // actually shown.
                MobclickAgent.onEvent(activity, AdConstants.NATIVE_REQUEST_SUCCESS_TT)
                iLog("头条原生广告加载成功")
                // Destroys the previous native ad before the field is overwritten, so only one is
                // held at a time.
                nativeTTAd?.destroy()
                nativeTTAd = ads?.get(0)
                nativeTTAd?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                    override fun onRenderFail(view: View?, msg: String?, code: Int) {}

                    // Rendering happens after render() below; the rendered view replaces whatever
                    // the container held.
                    override fun onRenderSuccess(view: View, width: Float, height: Float) {
                        container.removeAllViews()
                        container.addView(view)
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        MobclickAgent.onEvent(activity, AdConstants.NATIVE_SHOW_TT)
                    }

                    override fun onAdDismiss() {}

                    override fun onAdClicked(view: View?, type: Int) {}
                })
                // Choosing a dislike reason empties the container.
                nativeTTAd?.setDislikeCallback(activity, NativeDislikeCallback(container))
                nativeTTAd?.render()
            }
        })
    }


    /**
     * 返回Banner广告
     * @param container 要显示的布局
     */
    override fun showBannerAd(container: ViewGroup) {
        val adNative = adManager.createAdNative(activity)
        // Without resources there is no screen size to request with, so the banner is skipped.
        val dm = activity.resources?.displayMetrics ?: return
        // This converts the screen width to dp, for example 1080 px / 3.0 = 360. The
        // banner height is fixed at 70.
        val expressWidth = dm.widthPixels / dm.density
        val adSlot = AdSlot.Builder()
            .setCodeId(AdConstants.kTouTiaoBannerKey)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(expressWidth, 70f)
            .setImageAcceptedSize(640, 320)
            .build()
        // A banner failure is only logged; unlike native and splash, there is no retry hook.
        adNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                eLog("头条Banner广告请求失败code:${code} msg:${message}")
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                iLog("头条Banner广告加载成功")
                // Destroys the previous banner before replacing it, the same way as nativeTTAd.
                bannerTTAd?.destroy()
                bannerTTAd = ads?.get(0)
                bannerTTAd?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                    override fun onRenderFail(view: View?, msg: String?, code: Int) {}

                    override fun onRenderSuccess(view: View, width: Float, height: Float) {
                        container.removeAllViews()
                        container.addView(view)
                    }

                    override fun onAdShow(view: View?, type: Int) {}

                    override fun onAdDismiss() {}

                    override fun onAdClicked(view: View?, type: Int) {}
                })
                // Choosing a dislike reason removes the banner from the container.
                bannerTTAd?.setDislikeCallback(activity, BannerDislikeCallback(container))
                bannerTTAd?.render()
            }
        })
    }

    /**
     * 加载激励视频广告
     * @param call 触发点添加的监听
     */
    override fun loadRewardVideoAd(call: IRewardVideoLoadingCall) {
        // Asks the SDK manager for any permissions it needs before the reward request.
        adManager.requestPermissionIfNecessary(activity)
        val adNative = adManager.createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(AdConstants.kTouTiaoJiLiKey)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(350f, 350f)
            .setImageAcceptedSize(activity.resources.displayMetrics.widthPixels, activity.resources.displayMetrics.heightPixels)
            .setUserID("")
            .setOrientation(TTAdConstant.VERTICAL)
            .build()
        adNative?.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                eLog("头条视频广告失败code:${code} msg:${message}")
                // Tells the caller the load failed, so it can react before anything is shown.
                call.onVideoError()
            }

            // Both caching callbacks leave the caller untouched; the caller is told when the ad
            // loads, not when its video file is cached.
            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
            }

            override fun onRewardVideoCached() {
                iLog("激励视频文件资源缓存到本地的回调")
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                iLog("激励视频加载成功")
                // Hands the caller a wrapper instead of showing the ad now. The caller decides
                // when to call showRewardVideo, and that is when the playback listener is
                // attached.
                call.onRewardSuccess(RewardVideoShow(ad))
            }
        })
    }

    /**
     * Draw信息流 滑动广告
     * @param container 要展示的布局
     */
    fun loadDrawFreeAd(container: ViewGroup) {
        val adNative = adManager.createAdNative(activity)
        // Uses the app-wide display metrics rather than the activity's to ask for a full-screen dp
        // size, for example 1080x2340 px at 3.0 gives 360x780.
        val width = BaseConstant.displayMetrics.widthPixels / BaseConstant.displayMetrics.density
        val height = BaseConstant.displayMetrics.heightPixels / BaseConstant.displayMetrics.density
        val adSlot = AdSlot.Builder().setCodeId(AdConstants.kTouTiaoDrawVideoKey)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(width, height)
            .setImageAcceptedSize(640, 320)
            .setAdCount(1)
            .build()
        adNative?.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                eLog(message ?: "错误", "Draw信息流广告")
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty result is ignored without logging.
                if (ads.isNullOrEmpty()) return
                val ad = ads.firstOrNull() ?: return
                ad.setCanInterruptVideoPlay(true)
                ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                        iLog("Draw信息流广告点击了")
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        iLog("Draw信息流广告显示")
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        iLog("Draw信息流广告渲染失败")
                    }

                    // Unlike native and banner, the container is not cleared first, so each
                    // successful render appends another view.
                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        iLog("Draw信息流广告渲染成功")
                        container.addView(view)
                    }
                })
                ad.render()
            }
        })
    }


    companion object {
        /**
         * Milliseconds; used both as the SDK splash timeout and as the delay of the fallback
         * check.
         */
        private const val AD_TIME_OUT = 2000
        /**
         * True from a full-screen request until its error, cached or loaded callback. Only this
         * companion can change it, but other code can read it.
         */
        var isLoading = false
            private set
        /**
         * At most one loaded full-screen ad is kept here until tryShowFullVideo uses it.
         */
        var mttFullVideoAd: TTFullScreenVideoAd? = null

        /**
         * Configures the SDK with the app id and the app's visible label, then starts it. Success
         * or failure is only logged, so callers get no signal either way.
         */
        fun init(context: Context) {
            TTAdSdk.init(
                context,
                TTAdConfig.Builder()
                    .appId(AdConstants.kTouTiaoAppKey)
                    .appName(context.applicationInfo.loadLabel(context.packageManager).toString())
                    .customController(object : TTCustomController() {
                        override fun alist(): Boolean {
                            return false
                        }
                    })
                    .debug(false)
                    .supportMultiProcess(false)
                    .build()
            )
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {
                    iLog("头条初始化成功")
                }

                override fun fail(code: Int, message: String?) {
                    iLog("头条初始化失败")
                }
            })
        }

        /**
         * Read from the SDK on each access instead of being cached, so it reflects the SDK after
         * init.
         */
        val adManager: TTAdManager
            get() = TTAdSdk.getAdManager()

        fun loadFullScreenVideoAd(activity: Activity) {
            // Returns early while an ad is already held, so a ready ad is never replaced by a new
            // request.
            if (mttFullVideoAd != null) return
            isLoading = true
            val adSlot = AdSlot.Builder()
                .setCodeId(AdConstants.kTouTiaoFullScreenVideoKey) // 广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build()
            adManager.createAdNative(activity)?.loadFullScreenVideoAd(
                adSlot,
                object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, message: String?) {
                        isLoading = false
                        iLog(message ?: code.toString())
                    }

                    override fun onFullScreenVideoCached() {
                        isLoading = false
                        iLog("FullVideoAd video cached")
                    }

                    // Stores the ad for tryShowFullVideo; its interaction listener only logs.
                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                        isLoading = false
                        iLog("FullVideoAd loaded")
                        mttFullVideoAd = ad
                        ad.setFullScreenVideoAdInteractionListener(object :
                            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                            override fun onAdShow() {
                                iLog("FullVideoAd show")
                            }

                            override fun onAdVideoBarClick() {
                                iLog("FullVideoAd bar click")
                            }

                            override fun onAdClose() {
                                iLog("FullVideoAd close")
                            }

                            override fun onVideoComplete() {
                                iLog("FullVideoAd complete")
                            }

                            override fun onSkippedVideo() {
                                iLog("FullVideoAd skipped")
                            }
                        })
                    }

                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {}
                })
        }

        /**
         * Returns true only when a held ad was shown. The field is cleared so each ad is shown
         * once, and loadFullScreenVideoAd can fetch the next one.
         */
        fun tryShowFullVideo(activity: Activity): Boolean {
            var shown = false
            mttFullVideoAd?.let {
                it.showFullScreenVideoAd(activity)
                iLog("显示全屏广告")
                mttFullVideoAd = null
                shown = true
            }
            return shown
        }

    }

    /**
     * Shared by native ads; selecting any dislike reason clears the whole container, not just the
     * ad view.
     */
    private class NativeDislikeCallback(private val group: ViewGroup) : TTAdDislike.DislikeInteractionCallback {
        override fun onShow() {}

        override fun onSelected(position: Int, value: String?) {
            group.removeAllViews()
        }

        override fun onCancel() {}
    }

    /**
     * Shared by banner ads; selecting any dislike reason empties the container.
     */
    private class BannerDislikeCallback(private val group: ViewGroup) :
        TTAdDislike.DislikeInteractionCallback {
        override fun onShow() {}

        override fun onCancel() {}

        override fun onSelected(position: Int, value: String?) {
            group.removeAllViews()
        }
    }

    /**
     * Attaches the playback listener and then shows the ad. With a null ad both calls are skipped,
     * and play is never called back.
     */
    private class RewardVideoShow(private val ad: TTRewardVideoAd?) : IShowRewardVideo {
        override fun showRewardVideo(activity: Activity, play: IRewardVideoPlayCall) {
            ad?.setRewardAdInteractionListener(RewardVideoPlayListener(play))
            ad?.showRewardVideoAd(activity)
        }
    }

    /**
     * Turns SDK playback events into the caller's three outcomes. Close, video error and skip all
     * become onAdClose, completion becomes onVideoComplete, and reward verification passes its
     * flag through.
     */
    private class RewardVideoPlayListener(private val play: IRewardVideoPlayCall) : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() {
            iLog("激励视频   onAdShow")
        }

        override fun onAdVideoBarClick() {
            iLog("激励视频   onAdVideoBarClick")
        }

        override fun onAdClose() {
            iLog("激励视频   onAdClose")
            play.onAdClose()
        }

        /**
         * A playback error is reported as a close, so the caller's close handling also covers
         * failures.
         */
        override fun onVideoError() {
            iLog("激励视频   onVideoError")
            play.onAdClose()
        }

        override fun onVideoComplete() {
            iLog("激励视频   onVideoComplete")
            play.onVideoComplete()
        }

        override fun onSkippedVideo() {
            iLog("激励视频   onSkippedVideo")
            play.onAdClose()
        }

        /**
         * Only the verify flag reaches the caller; amount, name and error details are only logged
         * or dropped.
         */
        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
            iLog("激励视频，有效性：${rewardVerify}")
            play.onRewardVerify(rewardVerify)
        }

        /**
         * This newer reward callback is ignored, so rewards rely on onRewardVerify alone.
         */
        override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {}
    }

}
