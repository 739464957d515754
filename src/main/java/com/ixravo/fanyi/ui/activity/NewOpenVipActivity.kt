/*
 * Runs the membership purchase screen: it lists the plans, lets the user pick one and a payment
 * channel, and starts payment. The trial plan is a recurring Alipay payment; the other plans go
 * through PayUtils. Payment is never confirmed here directly. After each attempt the activity logs
 * the user in again to refresh LoginBean, and the LiveData observer set up in onCreate compares
 * the VIP value. If the value changed, the screen closes; if not, the loading dialog is hidden.
 * selectItem, paySelectType, currentInfo and ispay are shared between the click handlers, the
 * payment callbacks and that observer.
 */
package com.ixravo.fanyi.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.ixravo.fanyi.PayUtils
import com.ixravo.fanyi.R
import com.ixravo.fanyi.adapter.OpenVipAdapter
import com.ixravo.fanyi.adapter.SubscriptionMsgAdapter
import com.ixravo.fanyi.bean.AliPayDataBean
import com.ixravo.fanyi.bean.PayResult
import com.ixravo.fanyi.bean.VipItemBean
import com.ixravo.fanyi.dialog.VipTipDialog
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.ui.LoginActivity
import com.renlalio.baselibrary.ui.StateActivity
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Gets clickItem calls from OpenVipAdapter through VipCallback and keeps the chosen index in
 * selectItem, which indexes vipList.
 */
class NewOpenVipActivity : StateActivity(R.layout.activity_new_open_vip), OpenVipAdapter.VipCallback {
    /**
     * Starts at 0, which equals ALI_PAY. The setter looks views up, so it is first assigned only
     * after super.onCreate has run.
     */
    var paySelectType = 0
        set(value) {
            field = value
            // Any value other than ALI_PAY, not just WX_PAY, checks the WeChat row.
            if (value == ALI_PAY) {
                findViewById<ImageView>(R.id.iv_ali_pay).setImageResource(R.drawable.ic_vip_select_y)
                findViewById<ImageView>(R.id.iv_wechat_pay).setImageResource(R.drawable.ic_vip_select_n)
            } else {
                findViewById<ImageView>(R.id.iv_ali_pay).setImageResource(R.drawable.ic_vip_select_n)
                findViewById<ImageView>(R.id.iv_wechat_pay).setImageResource(R.drawable.ic_vip_select_y)
            }
        }

    /**
     * The only two values paySelectType takes; buyVip maps them to the PAY_TYPE_* strings.
     */
    private val WX_PAY = 1
    private val ALI_PAY = 0

    private var loadingDialog: LoadingDialog? = null
    private val registerLogin by lazy { RegisterLogin(this) }
    /**
     * The order items are added in onCreate sets their indexes. The trial, when offered, is index
     * 0, so the default selectItem of 0 picks it.
     */
    private val vipList = mutableListOf<VipItemBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base class sees it during its own setup.
        isWhite = false
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title_bar).text = this@NewOpenVipActivity.applicationInfo.loadLabel(this@NewOpenVipActivity.packageManager)
        // Written only when absent, so this keeps the first launch time and later launches never
        // overwrite it.
        if (!SPUtil.getInstance().exists("start_kay")) {
            SPUtil.getInstance().putLong("start_kay", System.currentTimeMillis())
        }
        loadingDialog = LoadingDialog(this).also {
            it.setTitleText("加载中...")?.setCancelable(false)
        }
        // Pulses the buy button from 90% to full size around its centre. With REVERSE and INFINITE
        // repeats it keeps growing and shrinking every 500 ms.
        anim = ScaleAnimation(
            0.9f,// 动画初始的时候控件X轴大小与原始比例
            1f,// 动画结束的时候控件X轴大小与原始比例
            0.9f, //初始的时候控件Y轴的大小与原始比例
            1f, //结束的时候Y轴的大小与原始比例
            Animation.RELATIVE_TO_SELF,  //X轴大小改变从中间开始
            0.5f,
            Animation.RELATIVE_TO_SELF,//Y轴大小改变从中间开始
            0.5f
        )
        anim.duration = 500 //设置动画的时间
        anim.repeatCount = Animation.INFINITE //无限反复
        anim.repeatMode = Animation.REVERSE  //设置反复模式,有正方和反方两种模式动画效果
        paySelectType = ALI_PAY
        // Snapshot used by the observer below. Because of it, the first delivery of the current
        // value finds an unchanged vip and only dismisses the loading dialog.
        currentInfo = LoginBean.liveData.value
        // The trial plan and its policy text and tip are added only for users that LoginBean
        // allows a trial. Only this case turns on the exit retention dialog.
        if (LoginBean.canByTryVip()) {
            vipList.add(
                VipItemBean("一周试用", "", "限时特惠", 5.0, "VIP107", 30, 35.0f, "一周试用", "一周试用")
            )
            listOf<TextView>(findViewById(R.id.tv_policies), findViewById(R.id.tip)).forEach {
                it.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_policies).movementMethod = LinkMovementMethod()
            needVipTipDialog = true
        }
        vipList.add(VipItemBean("永久会员", "最多选择", "限时特惠", 98.0, "VIP13", 0, 0f, "永久VIP", "永久VIP"))
        vipList.add(VipItemBean("年度会员", "", "限时特惠", 68.0, "VIP12", 0, 0f, "年度会员", "年度会员"))
        vipList.add(VipItemBean("季度会员", "", "限时特惠", 58.0, "VIP3", 0, 0f, "季度会员", "季度会员"))
        vipList.add(VipItemBean("月度会员", "", "限时特惠", 48.0, "VIP1", 0, 0f, "月度会员", "月度会员"))

        findViewById<RecyclerView>(R.id.price_recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.price_recycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter.setData(vipList)
        adapter.setCallback(this)

        LoginBean.liveData.observe(this@NewOpenVipActivity) {
            // A change in vip means the refresh after a payment attempt (or any other login
            // change) has arrived, so the screen closes. The success toast is shown only when a
            // payment was started here and the user is now VIP.
            if (currentInfo?.vip != it?.vip) {
                if (ispay) {
                    if (LoginBean.isVip()) {
                        toast("支付成功")
                        iLog("支付成功：当前VIP${it!!.vip}")
                    }
                }
                finish()
            } else loadingDialog?.dismiss()
            // Updated on every emission so the next comparison is against the latest state.
            currentInfo = it
        }
        findViewById<ImageView>(R.id.close).setOnClickListener { exit() }
        findViewById<TextView>(R.id.btn).startAnimation(anim)
        findViewById<TextView>(R.id.tv_policies).movementMethod = LinkMovementMethod()

        findViewById<RecyclerView>(R.id.recycler).run {
            adapter = SubscriptionMsgAdapter()
            layoutManager = LinearLayoutManager(this@NewOpenVipActivity)
        }

        findViewById<LinearLayout>(R.id.aliPay).setOnClickListener {
            paySelectType = ALI_PAY
        }
        findViewById<LinearLayout>(R.id.weChatPay).setOnClickListener {
            // The trial plan can only be paid through the Alipay recurring flow in buyTryVip, so
            // the WeChat option is refused while it is selected.
            if (vipList[selectItem].vipType == "VIP107") {
                toast("一小时试用仅支持支付宝支付")
            } else {
                paySelectType = WX_PAY
            }
        }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            // The agreement check only applies while the agreement row is visible. Tapping that
            // row toggles isSelected, which stands for acceptance.
            if (findViewById<LinearLayoutCompat>(R.id.open_vip_xieyi).visibility == View.VISIBLE && !findViewById<LinearLayoutCompat>(R.id.open_vip_xieyi).isSelected) {
                toast("请先同意《会员服务协议》")
                return@setOnClickListener
            }
            // A null or zero id counts as not logged in and opens login instead of paying.
            if (currentInfo?.id != null && currentInfo?.id != 0L) {
                if (LoginBean.isVip()) {
                    toast("你已成为VIP,无需重复购买")
                    return@setOnClickListener
                }
                buyVip()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // Starts the close-button countdown, then clickItem(selectItem) sets up the tip, pay
        // channel and policy text for the default first item.
        countDown()
        findViewById<LinearLayoutCompat>(R.id.open_vip_xieyi).setOnClickListener {
            it.isSelected = !it.isSelected
        }
        clickItem(selectItem)
    }

    private var valueAnimator: ValueAnimator? = null
    var selectItem: Int = 0

    /**
     * Two paths. The trial goes to buyTryVip, but only for users whose vip is exactly 0; a null
     * LoginBean or a null vip is refused too. Every other plan is handed to PayUtils together with
     * the web container view. Eight seconds later the user is asked whether payment finished.
     */
    fun buyVip() {
        val item = vipList[selectItem]
        if (item.vipType == "VIP107") {
            if (currentInfo?.vip == 0) {
                buyTryVip(item)
            } else {
                toast("该选项仅新用户可用")
            }
            return
        }
        val type = if (paySelectType == ALI_PAY) PAY_TYPE_ALI else PAY_TYPE_WX
        loadingDialog?.show()
        PayUtils.payByWXOrALI(this, findViewById<LinearLayout>(R.id.web), item, currentInfo?.id, type)
        // Payment completion is never reported back here. After a fixed 8000 ms the loading dialog
        // is replaced by a question, and either answer triggers a re-login.
        Handler(Looper.getMainLooper()).postDelayed({
            loadingDialog?.dismiss()
            AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("是否完成支付？若完成支付后VIP未到账,可稍后尝试重新登录账号。")
                .setCancelable(false)
                .setNegativeButton("否") { _, _ ->
                    loadingDialog?.show()
                    // Marks that a payment was attempted, so the observer shows the success toast
                    // if the refreshed vip differs.
                    ispay = true
                    if (currentInfo == null) {
                        return@setNegativeButton
                    }
                    // A local copy is taken so the login lambdas use a fixed, non-null value even
                    // if the field changes later.
                    val currentInfo = currentInfo!!
                    // Accounts with no mobile number log in again through the third-party route
                    // with openid and type; others log in again by phone and password. Either way
                    // the refreshed LoginBean is meant to reach the observer.
                    if (currentInfo.mobile.isNullOrBlank()) {
                        registerLogin.doThirdlyLogin(
                            "${currentInfo.openid}", "${currentInfo.type}", success = {
                                currentInfo.iLog("onResume0：>>>" + it.vipexpiretime)
                            }, error = {
                                currentInfo.iLog("onResume：>>>$it")
                            })
                    } else {
                        registerLogin.loginPhone(currentInfo.mobile!!, "${currentInfo.password}", success = {
                            currentInfo.iLog("onResume2：>>>${it.vip}")
                        }, error = {
                            currentInfo.iLog("onResume3：>>>$it")
                        }, reset = true)
                    }
                }
                .setPositiveButton("是") { _, _ ->
                    loadingDialog?.show()
                    ispay = true
                    if (currentInfo == null) {
                        return@setPositiveButton
                    }
                    val currentInfo = currentInfo!!
                    if (currentInfo.mobile.isNullOrBlank()) {
                        registerLogin.doThirdlyLogin(
                            "${currentInfo.openid}", "${currentInfo.type}", success = {
                                currentInfo.iLog("onResume0：>>>" + it.vipexpiretime)
                            }, error = {
                                currentInfo.iLog("onResume：>>>$it")
                            })
                    } else {
                        registerLogin.loginPhone(currentInfo.mobile!!, "${currentInfo.password}", success = {
                            currentInfo.iLog("onResume2：>>>${it.vip}")
                        }, error = {
                            currentInfo.iLog("onResume3：>>>$it")
                        }, reset = true)
                    }
                }.create().show()
        }, 8 * 1000)
    }

    /**
     * Builds a trade number and the recurring-payment URL, fetches the order string over HTTP,
     * then opens the Alipay SDK. The loading dialog stays up on success until the observer handles
     * the refreshed login.
     */
    private fun buyTryVip(bean: VipItemBean) {
        loadingDialog?.show()
        val out_trade_no = PayUtils.getTrade(bean, currentInfo?.id, PAY_TYPE_ALI)
        val url = payTryVipByAli(out_trade_no, bean)
        val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build()
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    e.printStackTrace()
                    loadingDialog?.dismiss()
                    toast("请求失败")
                }
            }

            // OkHttp runs this off the main thread. That is needed because PayTask.payV2 blocks
            // until the Alipay screen returns. UI work is moved back with runOnUiThread.
            override fun onResponse(call: Call, response: Response) {
                try {
                    val json = response.body?.string()
                    // A null body, malformed JSON or a missing data field all end in the catch
                    // below, which hides the loading dialog and shows an error toast.
                    val data = Gson().fromJson<AliPayDataBean>(json, AliPayDataBean::class.java)
                    val aliPay = PayTask(this@NewOpenVipActivity).payV2(data.data.str, true)
                    val payResult = PayResult(aliPay)
                    val result = payResult.result
                    val resultStatus = payResult.resultStatus
                    runOnUiThread {
                        // The re-login runs whatever the payment status is; the observer's vip
                        // comparison decides the outcome.
                        ispay = true
                        val currentInfo = currentInfo
                        if (currentInfo == null) {
                            return@runOnUiThread
                        }
                        if (currentInfo.mobile.isNullOrBlank()) {
                            registerLogin.doThirdlyLogin(
                                "${currentInfo.openid}", "${currentInfo.type}", success = {
                                    currentInfo.iLog("onResume0：>>>" + it.vipexpiretime)
                                }, error = {
                                    currentInfo.iLog("onResume：>>>$it")
                                })
                        } else {
                            registerLogin.loginPhone(currentInfo.mobile!!, "${currentInfo.password}", success = {
                                currentInfo.iLog("onResume2：>>>${it.vip}")
                            }, error = {
                                currentInfo.iLog("onResume3：>>>$it")
                            }, reset = true)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        loadingDialog?.dismiss()
                        toast("请求出错")
                    }
                }
            }
        })
    }

    /**
     * Fills the recurring-payment query with the trade and the plan's subject, body, period and
     * amounts. Prices use two decimals, so 5.0 becomes 5.00. The host comes from the stored
     * pay_host value.
     */
    fun payTryVipByAli(trade: String, bean: VipItemBean): String {
        // The first charge date is one hour from now, formatted as a date only. So at 23:30 local
        // time it is already the next day.
        val execute_time = timeFormat(System.currentTimeMillis() + 3600 * 1000, "yyyy-MM-dd")
        val url = String.format(
            SPUtil.getInstance().getString("pay_host", "http://pay.example") + "/pay/aliv2/wappay/periodpay.php?trade=%s&subject=%s&price=%.2f&body=%s&period=%d&singleAmount=%.2f&execute_time=%s",
            trade,
            bean.subject,
            bean.price,
            bean.body,
            bean.period,
            bean.singleAmount,
            execute_time
        )
        return url
    }

    private var currentInfo: LoginBean? = null
    private lateinit var anim: ScaleAnimation
    /**
     * Matches case-insensitively against every installed package. An empty name returns false
     * without querying the package manager.
     */
    private fun isAppExist(context: Context, packageName: String): Boolean {
        if (!TextUtils.isEmpty(packageName)) {
            val packageInfoList = context.packageManager.getInstalledPackages(0)
            for (packageInfo in packageInfoList) {
                if (packageName.equals(packageInfo.packageName, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Set whenever a payment flow reaches its re-login step.
     */
    private var ispay = false
    private fun countDown() {
        // On this channel there is no countdown and close is usable at once.
        if (BaseConstant.channel == "_huawei") {
            // 隐藏
            findViewById<TextView>(R.id.count_down).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
        } else {
            // Counts 4000 down to 0 over 4 s. Integer division shows 3 for 3999–3000, and so on; 4
            // appears only for the exact start value, and the end shows 0.
            valueAnimator = ValueAnimator.ofInt(4000, 0)
            valueAnimator?.duration = 4_000
            valueAnimator?.interpolator = LinearInterpolator()
            valueAnimator?.addUpdateListener {
                val value = it.animatedValue as Int / 1000
                findViewById<TextView>(R.id.count_down).text = "${value}"
            }
            valueAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                    findViewById<TextView>(R.id.count_down).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.close).visibility = View.INVISIBLE
                }

                // Close becomes visible only when the countdown finishes.
                override fun onAnimationEnd(p0: Animator) {
                    findViewById<TextView>(R.id.count_down).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
                }

                override fun onAnimationCancel(p0: Animator) {}

                override fun onAnimationRepeat(p0: Animator) {}
            })
            valueAnimator?.start()
        }
    }

    private fun getPoliciesText(position: Int, toDo: () -> Unit): SpannableStringBuilder {
        val loginAgreement = SpannableString("《会员服务协议》")
        val stageMsg = SpannableStringBuilder()
        loginAgreement.setSpan(
            ForegroundColorSpan(Color.parseColor("#1EB1FF")),
            0,
            loginAgreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        loginAgreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toDo()
            }
        }, 0, loginAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        stageMsg.append("开通试用会员代表接受").append(loginAgreement)
        if (vipList[position].vipType == "VIP107") {
            stageMsg.append("试用到期后以15元/月自动续费，可在APP内随时取消订阅。")
        }
        return stageMsg
    }

    /**
     * Uses the default locale and time zone. A null time makes SimpleDateFormat throw, because
     * format needs a Number.
     */
    private fun timeFormat(time: Long?, format: String): String {
        return SimpleDateFormat(format).format(time)
    }

    override fun onBackPressed() {
        exit()
    }

    private var needVipTipDialog = false

    /**
     * The first exit with the trial on offer, outside the excluded channel, shows the retention
     * dialog instead of closing. The flag is then cleared, so the next back or close press
     * finishes the activity.
     */
    private fun exit() {
        if (needVipTipDialog && BaseConstant.channel != "_huawei") {
            VipTipDialog(this) {
                // Without a LoginBean, or with an id of 0, the dialog's action opens login. A VIP
                // only gets a toast. Anyone else has buyVip handed to the adapter's
                // setSelectTryVip.
                if (currentInfo == null) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    return@VipTipDialog
                }
                if (currentInfo == null || currentInfo?.id == 0L) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    if (LoginBean.isVip()) {
                        toast("你已成为VIP,无需重复购买")
                    } else {
                        adapter.setSelectTryVip {
                            buyVip()
                        }
                    }
                }
            }.show()
            needVipTipDialog = false
        } else {
            finish()
        }
    }

    private var adapter = OpenVipAdapter()
    /**
     * Called by the adapter on selection and once from onCreate. An empty list is ignored.
     * Choosing the trial forces Alipay and shows the tip; other plans hide the tip but keep the
     * current pay channel.
     */
    override fun clickItem(position: Int) {
        if (vipList.isNullOrEmpty()) {
            return
        }
        selectItem = position
        if (vipList[position].vipType == "VIP107") {
            findViewById<TextView>(R.id.tip).visibility = View.VISIBLE
            paySelectType = ALI_PAY
        } else {
            findViewById<TextView>(R.id.tip).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_policies).text = getPoliciesText(position) {
            WebViewActivity.gotoPayProtocol(this)
        }
    }

    companion object {

        /**
         * A getter, so each read picks up the currently stored pay_host.
         */
        val PAY_ALI_URL get() = SPUtil.getInstance().getString("pay_host", "http://pay.example") + "/pay/aliv2/wappay/pay.php?"
        val PAY_WX_URL get() = SPUtil.getInstance().getString("pay_host", "http://pay.example") + "/pay/wxh5/dafa.php?"

        /**
         * The channel strings passed to PayUtils, chosen from paySelectType in buyVip. The trial
         * path always uses PAY_TYPE_ALI.
         */
        const val PAY_TYPE_WX = "WX"
        const val PAY_TYPE_ALI = "ALI"
        const val TYPE = "107"
    }
}
