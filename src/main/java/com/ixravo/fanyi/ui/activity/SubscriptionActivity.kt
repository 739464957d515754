/*
 * Shows a trial-membership purchase screen and runs an Alipay periodic-payment flow for it.
 * onCreate wires the views and observes LoginBean.liveData, keeping currentInfo in step with the
 * logged-in user. Both the buy button and the exit dialog lead to subscription(), which builds a
 * URL through payTryVipByAli and getTrade, fetches order data with OkHttp, hands it to PayTask and
 * then logs the user in again. ispay links the payment path to the observer: a VIP user always
 * makes the screen finish, but only after a payment attempt does it also toast and open
 * HomeActivity. Leaving the screen shows a VipTipDialog once per instance before going to
 * HomeActivity.
 */
package com.ixravo.fanyi.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.ixravo.fanyi.R
import com.ixravo.fanyi.adapter.SubscriptionMsgAdapter
import com.ixravo.fanyi.bean.AliPayDataBean
import com.ixravo.fanyi.bean.PayResult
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
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SubscriptionActivity : StateActivity(R.layout.activity_subscription) {


    /**
     * Latest user from LoginBean.liveData; null means not logged in. The buy button, getTrade and
     * the post-payment re-login all read it.
     */
    private var currentInfo: LoginBean? = null
    /**
     * Set on the UI thread once PayTask returns, so the observer can tell a VIP state reached
     * after paying here from one that was already present.
     */
    private var ispay = false
    private var loadingDialog: LoadingDialog? = null
    private var valueAnimator: ValueAnimator? = null
    private val registerLogin by lazy { RegisterLogin(this@SubscriptionActivity) }
    /**
     * One-shot flag: the first exit shows VipTipDialog, and later exits go straight to
     * HomeActivity.
     */
    private var needVipTipDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        isWhite = false
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title_bar).text = applicationInfo.loadLabel(packageManager)
        // Stores the first time this screen was opened; later visits leave the stored value
        // unchanged.
        if (!SPUtil.getInstance().exists("start_kay")) {
            SPUtil.getInstance().putLong("start_kay", System.currentTimeMillis())
        }
        // Pulses the buy button between 90% and 100% of its size around its centre, half a second
        // each way, with no end.
        anim = ScaleAnimation(
            0.9f,
            1.0f,
            0.9f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 500
            repeatCount = ScaleAnimation.INFINITE
            repeatMode = ScaleAnimation.REVERSE
        }

        currentInfo = LoginBean.liveData.value
        // LiveData delivers its current value on observe, so a user who is already VIP makes the
        // screen finish at once; ispay is still false then, so no success toast is shown and
        // HomeActivity is not started.
        LoginBean.liveData.observe(this) {
            if (LoginBean.isVip()) {  //vip状态下的操作
                if (ispay && LoginBean.isVip()) {
                    toast("支付成功")
                    startActivity(Intent(this, HomeActivity::class.java))
                }
                finish()
            } else {
                loadingDialog?.dismiss()
            }
            currentInfo = it

        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            exit()
        }
        findViewById<TextView>(R.id.btn).apply {
            startAnimation(anim)
        }

        findViewById<TextView>(R.id.tv_policies).text = getPoliciesText {
            WebViewActivity.gotoPayProtocol(this)
        }
        // LinkMovementMethod is what lets the ClickableSpan from getPoliciesText receive taps.
        findViewById<TextView>(R.id.tv_policies).movementMethod = LinkMovementMethod()

        findViewById<RecyclerView>(R.id.recycler).apply {
            adapter = SubscriptionMsgAdapter()
            layoutManager = LinearLayoutManager(this@SubscriptionActivity)
        }

        // A missing user opens login; vip == 0 requires the agreement row to be selected before
        // paying; any other vip value is refused with a toast.
        findViewById<TextView>(R.id.btn).setOnClickListener {
            if (currentInfo == null) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else if (currentInfo?.vip == 0) {
                if (!findViewById<LinearLayoutCompat>(R.id.open_vip_xieyi).isSelected) {
                    toast("请先同意《增值服务购买协议》")
                    return@setOnClickListener
                }
                subscription()

            } else {
                toast("该优惠仅新用户可用")
            }
        }
        countDown()

        // The selected state of this row serves as the agreement checkbox read by the buy button.
        findViewById<LinearLayoutCompat>(R.id.open_vip_xieyi).setOnClickListener {
            it.isSelected = !it.isSelected
        }
    }

    /**
     * Assigned at the start of onCreate, before startAnimation uses it.
     */
    private lateinit var anim: ScaleAnimation


    private fun countDown() {
        // On this channel the close icon is shown immediately; elsewhere it stays hidden until a
        // four-second countdown ends.
        if (BaseConstant.channel == "_huawei") {
            findViewById<TextView>(R.id.count_down).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.close).visibility = View.VISIBLE

        } else {
            valueAnimator = ValueAnimator.ofInt(4000, 0)
            valueAnimator?.apply {
                duration = 4000
                interpolator = LinearInterpolator()
                addUpdateListener { animation: ValueAnimator ->
                    (animation.animatedValue as Int / 1000).also {
                        findViewById<TextView>(R.id.count_down).text = it.toString()
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<TextView>(R.id.count_down).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.close).visibility = View.INVISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<TextView>(R.id.count_down).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                start()
            }
        }
    }


    private fun subscription() {
        // The dialog cannot be cancelled by the user; the failure paths dismiss it, as does the
        // observer when the user is not VIP.
        loadingDialog = LoadingDialog(this@SubscriptionActivity).apply {
            setTitleText("加载中...")
                ?.setCancelable(false)?.show()
        }
        // Returns early when getTrade cannot build an order number, that is, when there is no
        // logged-in user id.
        val url = payTryVipByAli(this) ?: return
        //创建okhttp对象
        val mOkHttpClient: OkHttpClient =
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build()

        //创建一个Request，这里get请求
        val request: Request = Request.Builder()
            .url(url)
            .build()

        //发起异步请求
        mOkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    e.printStackTrace()
                    loadingDialog?.dismiss()
                    toast("请求失败")
                }
            }

            // Runs on OkHttp's background thread; payV2 blocks until the Alipay flow finishes,
            // which is why it is called here while UI work is posted with runOnUiThread.
            override fun onResponse(call: Call, response: Response) {
                try {
                    val json = response.body?.string()
                    val aliPayData = Gson().fromJson(json, AliPayDataBean::class.java)
                    val alipay = PayTask(this@SubscriptionActivity)
                    val result = alipay.payV2(aliPayData.data.str, true)
                    val payResult = PayResult(result)
                    // These values are read but not branched on; the code goes on to the re-login
                    // whatever status is returned.
                    payResult.getResult() // 同步返回需要验证的信息
                    payResult.getResultStatus()
                    runOnUiThread {
                        // ispay is set before the re-login so that, if the observer next sees a
                        // VIP user, it shows success and opens HomeActivity.
                        ispay = true
                        val info = currentInfo ?: return@runOnUiThread
                        // Users without a phone number are logged in again through their openid
                        // and type; others through their phone and stored password.
                        if (info.mobile.isNullOrBlank()) {
                            registerLogin.doThirdlyLogin("${info.openid}", "${info.type}", {
                                info.iLog("onResume0：>>>${it.vipexpiretime}")
                            }, {
                                info.iLog("onResume：>>>${it}")
                            })
                        } else {
                            registerLogin.loginPhone(info.mobile!!, "${info.password}", {
                                info.iLog("onResume2：>>>${it.vip}")
                            }, {
                                info.iLog("onResume3：>>>${it}")
                            }, true)
                        }
                    }
                } catch (e: Exception) {
                    // Reached when parsing the response or calling PayTask throws; the dialog is
                    // cleared on the UI thread.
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
     * Returns null whenever getTrade does; otherwise it fills the periodic-pay URL on the
     * configurable pay_host with the order number, fixed subject, price, period and singleAmount
     * values, and an execution date.
     */
    fun payTryVipByAli(context: Context): String? {
        val trade = getTrade() ?: return null
        // The execution date is one hour from now as yyyy-MM-dd in the default time zone: at 22:30
        // it is today's date, and at 23:30 it is tomorrow's.
        var time = timeFormat(System.currentTimeMillis() + 1000 * 60 * 60, "yyyy-MM-dd")

        val format =
            SPUtil.getInstance().getString("pay_host", "https://www.payserver.example") + "/pay/aliv2/wappay/periodpay.php?trade=%s&subject=%s&price=%s&body=%s&period=%s&singleAmount=%d&execute_time=%s"
        // Only singleAmount uses %d, so that argument must stay an Int; the others are strings.
        return String.format(
            format,
            trade,
            "一周试用",
            "5",
            "一周试用",
            "30",
            35,
            time
        ).apply {
            Log.e("----------->", "支付网址：${this}")
        }
    }

    // 订单号：VIP107_用户id_渠道_ALI_四位随机数，未登录时返回 null
    private fun getTrade(): String? {
        // Keeps the text after the first underscore; with no underscore, indexOf gives -1 and the
        // whole channel is kept. For example, _360 becomes SLL, _yingyongbao becomes YYB and
        // _huawei becomes HUAWEI.
        var other = BaseConstant.channel.substring(BaseConstant.channel.indexOf("_") + 1)
        other = if (other == "360") {
            "SLL"
        } else if (other == "yingyongbao") {
            "yyb"
        } else {
            other
        }
        other = other.uppercase(Locale.getDefault())
        val userId =
            currentInfo?.id ?: 0L
        // A missing user and an id of 0 both yield null, which stops subscription before any
        // request is made.
        if (userId == 0L) return null
        // The suffix is drawn from 1000..9999 inclusive, so it always has four digits, e.g.
        // VIP107_123_HUAWEI_ALI_4821.
        return "VIP" + "107" + "_" + userId + "_" + other + "_" + "ALI" + "_" + (1_000..9_999).random()
    }

    private fun getPoliciesText(toDo: () -> Unit): SpannableStringBuilder {
        val s = SpannableString("《自动续费协议》")
        return SpannableStringBuilder().apply {
            // Spans are set on s before it is appended; append copies them into the builder at the
            // new offsets.
            s.setSpan(
                ForegroundColorSpan(Color.parseColor("#1EB1FF")),
                0,
                s.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    toDo()
                }
            }, 0, s.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            append("开通试用会员代表接受")
                .append(s)
                .append("试用到期后以15元/月自动续费，可在APP内随时取消订阅。")
        }
    }


    /**
     * Formats with the device's default locale and time zone.
     */
    private fun timeFormat(time: Long?, format: String): String {
        @SuppressLint("SimpleDateFormat")
        val sdf = SimpleDateFormat(format)
        return sdf.format(time)
    }


    override fun onBackPressed() {
        exit()
    }

    private fun exit() {
        // The dialog's callback repeats the buy button's login and vip checks but does not check
        // the agreement row.
        if (needVipTipDialog && BaseConstant.channel != "_huawei") {
            VipTipDialog(this) {
                if (currentInfo == null) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else if (currentInfo == null) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else if (currentInfo?.vip == 0) {

                    subscription()
                } else {
                    toast("该优惠仅新用户可用")
                }

            }.show()
            // Cleared after the dialog is shown, so the next back press or close tap skips it.
            needVipTipDialog = false
        } else {
            // Reached on every exit after the first, and on every exit on the _huawei channel.
            startActivity(Intent(this, HomeActivity::class.java))
            this.finish()
        }

    }


}
