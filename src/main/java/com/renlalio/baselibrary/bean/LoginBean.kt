/*
 * Keeps the logged-in user's profile, parsed by Gson from JSON stored in SPUtil, and publishes the
 * current user through the shared liveData. updateUserInfo stores new JSON and re-reads it, which
 * replaces liveData's value and recomputes BaseConstant.noAd. VIP status combines the vip code, a
 * parsed expiry time and a local trial. The trial's end time and used flag are kept in SPUtil
 * under keys built from the user id.
 */
package com.renlalio.baselibrary.bean

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import java.text.SimpleDateFormat

class LoginBean {

    val activedays = 0
    val activetime: String? = null
    val addip: String? = null
    val addplat = 0
    val addtime: String? = null
    val adduuid: String? = null
    val addver: String? = null
    val amountmoney: String? = null
    val callprice = 0
    val cdrcount = 0
    val cdrtime = 0
    val channelid: String? = null
    val chargecount = 0
    val chargeold = 0
    val charm = 0
    val checkpass: String? = null
    val concern = 0
    val concerned = 0
    val credit = 0
    val goldcoin = 0
    val id: Long = 0
    val invitation = 0
    val isforbid = 0
    val lastip: String? = null
    val lastplat: String? = null
    val lasttime: String? = null
    val lastuuid: String? = null
    val lastver: String? = null
    val logincount = 0
    val medals: String? = null
    val mobile: String? = null
    val nickname: String? = null
    val noticeid = 0
    val now: String? = null
    val offlinemsg = 0
    val openid: String? = null
    val partner: String? = null
    val partnerlevel = 0
    val partnertime: String? = null
    val password: String? = null
    val report = 0
    val rich = 0
    val smallcash = 0
    val star = 0
    val tv = 0
    val tvreceivecall = 0
    val type = 0
    val unique: String? = null
    val uuidfirst: String? = null
    val view = 0
    val usertype: Int = 0

    val gifts: String? = null

    /**
     * While a trial is running for the current user, this reads as 1 whatever value was parsed.
     */
    var vip: Int = 0
        get() {
            return if (isInTrialTime()) 1 else field
        }

    //VIP到期时间
    val vipexpiretime: String? = null
    val virginid = 0
    val videoprice = 0

    /**
     * Expiry in milliseconds, cached by this instance on its first isVip read and reused
     * afterwards.
     */
    private var vipTime: Long? = null

    /**
     * vip=13 直接视为会员，否则按到期时间判断
     */
    val isVip: Boolean
        get() {
            if (vip == 13) return true
            // Without a cache, the expiry string of the bean now in liveData is parsed. A missing
            // string, a null parse result or an exception all give 0, which is never later than
            // now, so the result is false.
            var endTime: Long = vipTime ?: try {
                liveData.value?.vipexpiretime?.let { simpleDateFormat.parse(it)?.time } ?: 0
            } catch (e: Exception) {
                0
            }

            if (vipTime == null) vipTime = endTime
            return endTime > System.currentTimeMillis()
        }


    companion object {

        private val simpleDateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }


        fun isVip(): Boolean = liveData.value?.isVip ?: false


        private const val LOGIN_INFO: String = "login_info_key"
        /**
         * Loaded once when the companion initializes; missing or malformed stored JSON leaves
         * null, which the checks below treat as logged out.
         */
        val liveData: MutableLiveData<LoginBean?> = MutableLiveData(
                try {
                    Gson().fromJson(SPUtil.getInstance().getString(LOGIN_INFO), LoginBean::class.java)
                } catch (e: Exception) {
                    null
                }
        )

        private fun initUserInfo(): LoginBean? {

            val data: LoginBean? = try {
                Gson().fromJson(SPUtil.getInstance().getString(LOGIN_INFO), LoginBean::class.java)
            } catch (e: Exception) {
                null
            }
            liveData.value = data
            // This goes through the vip getter, so a user in a running trial also gets noAd set to
            // true.
            BaseConstant.noAd = data != null && data.vip > 0
            return data
        }

        fun updateUserInfo(str: String) {
            //更新用户信息
            SPUtil.getInstance().putString(LOGIN_INFO, str)
            // Parsing happens in initUserInfo, so a malformed str is still stored but sets
            // liveData to null.
            initUserInfo()
        }

        fun refUserInfo() {
            iLog("刷新用户")
            val register = RegisterLogin(BaseConstant.context)
            liveData.value?.let {
                it.vip
                //判断是普通用户 还是第三方登录的
                if (it.mobile.isNullOrBlank()) {
                    //第三方登录
                    register.doThirdlyLogin(it.openid.toString(), it.type.toString(), { param ->
                        iLog(param.toString(), "刷新用户")
                        //更新成功
                    }, { error ->
                        iLog(error.toString(), "刷新用户")
                    })
                } else {
                    it.mobile?.let { it1 ->
                        register.loginPhone(it1, "${it.password}",
                                {
                                    iLog(it.toString(), "刷新用户")
                                },
                                {
                                    iLog(it.toString(), "刷新用户")
                                },
                                true
                        )

                    }
                }

            }
        }

        fun trialExpireTime(): Long {
            liveData.value?.let {
                return SPUtil.getInstance().getLong("${TRY_TRIAL_TIME}${it.id}")
            }
            return 0
        }

        private const val TRY_TRIAL_KEY: String = "try_trial_k_"
        private const val TRY_TRIAL_TIME: String = "try_trial_time_"
        fun isInTrialTime(): Boolean {
            liveData.value?.let {
                // The trial counts only while the current time is before the stored end, so it
                // lapses without any clean-up.
                return System.currentTimeMillis() < SPUtil.getInstance().getLong("${TRY_TRIAL_TIME}${it.id}")
            }
            return false
        }

        /**
         * 申请试用vip
         */
        fun tryTrial(action: (success: Boolean, msg: String) -> Unit) {
            // With no logged-in user, the Elvis branch reports failure with a login prompt.
            liveData.value?.let {
                // The used flag is keyed by user id, so each id can start a trial only once in
                // this storage.
                if (SPUtil.getInstance().getBoolean("$TRY_TRIAL_KEY${it.id}", false)) {
                    action.invoke(false, "每个用户只能申请试用一次")
                } else {
                    // The end is 180000 ms after now; the message converts that as 180000 / 60 /
                    // 1000 = 3 minutes.
                    SPUtil.getInstance().putLong("$TRY_TRIAL_TIME${it.id}", System.currentTimeMillis() + 180000L)
                    SPUtil.getInstance().putBoolean("$TRY_TRIAL_KEY${it.id}", true)
                    action.invoke(true, "恭喜您，成功试用${180000L / 60 / 1000}分钟")
                }
            } ?: action.invoke(false, "请先登录")
        }

        /**
         * Always returns false.
         */
        fun canByTryVip(): Boolean = false
    }


}
