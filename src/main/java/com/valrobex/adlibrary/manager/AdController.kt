/*
 * AdController picks and shows ads for one page, using a JSON ad config that is stored in SPUtil
 * under the page name and parsed into AdPager. Each placement (splash, banner, native,
 * interstitial, rewarded video) chooses one of two providers. Splash and native ads fall back to
 * the other provider when the first one fails. The companion keeps shared state: the adSwitch
 * LiveData and a saved ad-free deadline, which watching rewarded videos extends. Set the
 * containers before calling showAd, because showAd registers them so they can be hidden once
 * adSwitch turns false.
 */
package com.valrobex.adlibrary.manager

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.adInterface.IRewardVideoLoadingCall
import com.valrobex.adlibrary.adInterface.IShowRewardVideo
import com.valrobex.adlibrary.bean.AdPager
import com.valrobex.adlibrary.bean.AdType
import com.valrobex.adlibrary.util.AdConstants
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import java.text.NumberFormat
import kotlin.math.abs

class AdController(private val activity: FragmentActivity,private val pager:String) {
    companion object {
        private const val SEE_VIDEO_AD_COUNT_KEY = "see_video_count_key"
        private const val AT_NO_AD_TIME_KEY = "no_ad_time"
        private const val HOUR_TIME = 3600L * 1000
        /**
         * True while ads may be shown; it becomes false when an ad-free period starts or the
         * logged-in user has vip above zero.
         */
        val adSwitch= MutableLiveData(true)

        /**
         * Call this before relying on adSwitch. The forever observer is never removed, and it only
         * ever turns ads off.
         */
        fun init() {
            adSwitch.value = !isNoAd()
            LoginBean.liveData.observeForever {
                if (it!=null&&it.vip>0) {
                    adSwitch.postValue(false)
                }
            }
        }

        fun getAtNoAdTime(): Long {
            return SPUtil.getInstance().getLong(AT_NO_AD_TIME_KEY,0)
        }

        /**
         * Formats the remaining ad-free time as hours and minutes, each padded to two digits. For
         * example, 5,400,000 ms left gives "01:30". After the deadline has passed, both parts come
         * out negative.
         */
        fun getHaveNoadTime():String{
            val remainingTime = getAtNoAdTime() - System.currentTimeMillis()
            val hour = remainingTime / HOUR_TIME
            val minute = (remainingTime% HOUR_TIME)/(HOUR_TIME/60)
            val instance = NumberFormat.getInstance()
            instance.minimumIntegerDigits=2//整数部分至少显示2位
            return "${instance.format(hour)}:${instance.format(minute)}"
        }


        /**
         * Extends a still-running deadline, or starts a new one from now if it has expired. For
         * example, with 30 minutes left, adding one hour leaves 90 minutes. The switch is posted
         * false only when a new period starts.
         */
        private fun addNoAdTime(duration:Long):Long{
            var at = getAtNoAdTime()
            if(at <= System.currentTimeMillis()){
                adSwitch.postValue(false)
                at = System.currentTimeMillis()
            }
            at += duration
            SPUtil.getInstance().putLong(AT_NO_AD_TIME_KEY,at)
            return at
        }

        /**
         * Ads are off while the stored deadline is in the future or the current user has vip above
         * zero.
         */
        fun isNoAd():Boolean{
            return SPUtil.getInstance().getLong(AT_NO_AD_TIME_KEY,0)>System.currentTimeMillis()||(LoginBean.liveData.value?.vip?:0)>0
        }

        /**
         * From four views onward, the days are seeCount minus two, so 5 gives three days.
         */
        fun getNoAdTimeTip(seeCount:Int):String{
            return when(seeCount){
                0 -> "未免广告"
                1 -> "免广告1小时"
                2 -> "免广告3小时"
                3 -> "免广告1天"
                else -> "免广告${seeCount-2}天"
            }
        }
    }

    private val gdtAd:GDT_AD by lazy { GDT_AD(activity) }
    private val ttAd:TT_AD by lazy { TT_AD(activity) }
    /**
     * Parsed once per controller; it stays null if parsing throws.
     */
    private val adPager = loadAdPager()
    /**
     * Containers registered by showAd, hidden together when adSwitch becomes false.
     */
    private val adViews = hashSetOf<View>()
    /**
     * Returns null for a disabled placement, which makes the show methods skip it.
     */
    private val pickOrigin = { type: AdType ->
        if (type.status) {
            type.randomAdOrigin()
        }else{
            iLog("页面："+pager+",广告开关为关闭状态")
            null
        }
    }

    init {
        listeningNoAd(activity)
    }

    private fun loadAdPager(): AdPager? {
        return try {
            val config = SPUtil.getInstance().getString(pager)
            iLog("页面："+pager+config,"广告配置")
            Gson().fromJson(config,AdPager::class.java)
        }catch (e:Exception){
            // Without a config the splash screen would otherwise wait forever, so it leaves at
            // once.
            if(activity is SplashActivity){
                activity.gotoHome()
            }
            return null
        }
    }

    fun listeningNoAd(owner: LifecycleOwner){
        // Bound to the owner's lifecycle. It only hides views and never shows them again when the
        // switch turns back on.
        adSwitch.observe(owner){
            if(it==false){
                adViews.forEach {  view->
                    view.visibility= View.GONE
                }
            }
        }
    }

    private var container:ViewGroup?=null
    private var bannerContainer:ViewGroup?=null

    fun setContainer(container:ViewGroup): AdController {
        this.container = container
        return this
    }

    fun setBannerContainer(container:ViewGroup): AdController {
        this.bannerContainer = container
        return this
    }
    
    fun showAd(){
        // During the ad-free period, splash screens still wait two seconds before leaving.
        if(adSwitch.value == false){
            iLog("还有免广告时长")
            if(activity is SplashActivity){
                BaseConstant.mainHandler.postDelayed({
                    activity.gotoHome()
                },2000)
            }else if(activity is SplashActivityAD){
                BaseConstant.mainHandler.postDelayed({
                    activity.finish()
                },2000)
            }
            return
        }

        container?.let { adViews.add(it) }
        bannerContainer?.let{adViews.add(it)}

        // Execution continues after navigating home; every show method does nothing when adPager
        // is null.
        if(adPager == null){
            if(activity is SplashActivity){
                activity.gotoHome()
            }
        }

        showSplash()
        showBanner()
        // Posting to the container's queue delays the native ad until after the current message,
        // once the container is attached.
        container?.post {
            showNative()
        }
        showInsert()
    }

    private fun showSplash(){
        // Runs when the splash ad ends, or after the two-second delay when splash is disabled.
        val finishAction = {
            if(activity is SplashActivity){
                activity.gotoHome()
            }else{
                activity.finish()
            }
        }
        adPager?.let { adPager->
            adPager.spread_screen?.let {  spread_screen->
                val origin = pickOrigin(spread_screen)
                if (origin == null) {
                    BaseConstant.mainHandler.postDelayed({
                        finishAction()
                    },2000)
                    return
                }
                // A null container makes showSplash return silently. The failure callback receives
                // the provider that failed, and only one retry on the other provider is made,
                // without a further fallback.
                val splashAd = when (origin) {
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }
                // 当前平台开屏失败时切换到另一平台
                splashAd.showSplashAd(container?:return, finishAction) { ad->
                    if(ad == gdtAd){
                        ttAd.showSplashAd(container?:return@showSplashAd, finishAction)
                    }else{
                        gdtAd.showSplashAd(container?:return@showSplashAd, finishAction)
                    }
                }
            }
        }
    }

    private fun showBanner(){
        adPager?.let {  adPager->
            adPager.banner_screen?.let {  banner_screen->
                val at = SPUtil.getInstance().getLong(AdConstants.BANNER_TIME_KEY+pager,0)
                // A frequency cap measured in seconds: with times = 60 and the last banner shown
                // 30 s ago, 30 < 60 skips it. A missing timestamp reads as 0, so the first show
                // passes.
                if (((System.currentTimeMillis() - at) / 1000) < banner_screen.times) return
                val origin = pickOrigin(banner_screen)?:return
                val bannerAd = when (origin) {
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }
                // The timestamp is saved before the container check, so a missing banner container
                // still starts the wait.
                SPUtil.getInstance().putLong(AdConstants.BANNER_TIME_KEY+pager,System.currentTimeMillis())
                bannerAd.showBannerAd(bannerContainer?:return)
            }
        }
    }

    private fun showInsert(){
        adPager?.let {  adPager->
            adPager.insert_screen?.let {  insert_screen->
                val at = SPUtil.getInstance().getLong(AdConstants.INSERT_TIME_KEY+pager,0)
                // Same seconds-based cap as the banner, under a separate key for each page.
                if (((System.currentTimeMillis() - at) / 1000) < insert_screen.times) return
                val origin = pickOrigin(insert_screen)?:return
                val insertAd = when (origin) {
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> gdtAd
                }
                SPUtil.getInstance().putLong(AdConstants.INSERT_TIME_KEY+pager,System.currentTimeMillis())
                insertAd.showInsertAd()
            }
        }
    }

    private fun showNative(){
        adPager?.let {  adPager->
            adPager.native_screen?.let {  native_screen->
                val at = SPUtil.getInstance().getLong(AdConstants.NATIVE_TIME_KEY+pager,0)
                if (((System.currentTimeMillis() - at) / 1000) < native_screen.times) return
                // Only this internal path applies the cap; the public overload below skips it.
                showNative(container?:return)
            }
        }
    }

    /**
     * Shows a native ad in any container without checking the interval, but still records the
     * time, which delays the capped path.
     */
    fun showNative(nativeContainer: ViewGroup){
        adPager?.let {  adPager->
            adPager.native_screen?.let {  native_screen->
                val origin = pickOrigin(native_screen)?:return
                val nativeAd = when (origin) {
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }
                SPUtil.getInstance().putLong(AdConstants.NATIVE_TIME_KEY+pager,System.currentTimeMillis())
                // 当前平台原生广告失败时切换到另一平台
                nativeAd.showNativeAd(nativeContainer){ad->
                    if(ad==gdtAd){
                        ttAd.showNativeAd(nativeContainer)
                    }else{
                        gdtAd.showNativeAd(nativeContainer)
                    }
                }
            }
        }
    }

    /**
     * False when there is no config or no incentive_video entry.
     */
    fun getRewardVideoSwitch():Boolean{
        adPager?.let {  adPager->
            adPager.incentive_video?.let {  video->
                return video.status
            }
        }
        return false
    }

    private var isLoadingVideo = false
    fun loadRewardVideo(completeAction: (IShowRewardVideo) -> Unit,errorAction:()->Unit){
        // A call made while a load is in progress is dropped, and neither callback runs for it.
        if(isLoadingVideo) return
        adPager?.let {  adPager->
            adPager.incentive_video?.let {  shipin->
                val origin = shipin.randomAdOrigin()
                val rewardADLoad = when (origin) {
                    AdOrigin.gdt -> gdtAd
                    AdOrigin.toutiao -> ttAd
                }
                isLoadingVideo = true
                rewardADLoad.loadRewardVideoAd(object:IRewardVideoLoadingCall{
                    override fun onRewardSuccess(videoAd: IShowRewardVideo) {
                        isLoadingVideo = false
                        completeAction(videoAd)
                    }

                    override fun onVideoError() {
                        isLoadingVideo = false
                        errorAction()
                    }
                })
            }
        }
    }

    /**
     * The view count grows only while an ad-free period is active; otherwise it resets to 1. With
     * the default [1,3,24], counts 1 and 2 give 1 and 3 hours, and count 3 or more gives the last
     * entry, 24. An empty list falls back to 24.
     */
    fun getNoAdHour():Int{
        val count = if(isNoAd()){
            abs(SPUtil.getInstance().getInt(SEE_VIDEO_AD_COUNT_KEY,0))+1
        }else{
            1
        }
        SPUtil.getInstance().putInt(SEE_VIDEO_AD_COUNT_KEY,count)
        val hours =
            adPager?.incentive_video?.advertisement_counts?:listOf(1,3,24)
        return if(count < hours.size){
            abs(hours[count-1])
        }else{
            hours.lastOrNull() ?: 24
        }
    }

    /**
     * Multiplying by the Long HOUR_TIME makes the product a Long, so large hour values do not
     * overflow Int.
     */
    fun addOnceSeeVideoAd(hour:Int):Long{
        return addNoAdTime(hour * HOUR_TIME)
    }


}
