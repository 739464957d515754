/*
 * Sells membership plans: the user picks a plan box and a pay type in a bottom sheet, and the
 * activity builds a payment URL from the plan, the logged-in user and the install channel. That
 * URL loads in an AgentWeb page that is never shown when the app for the pay type is installed,
 * and in PlayActivity otherwise. Either path sets isPay, and onResume then re-runs the stored
 * login. The LoginBean observer sends the user to LoginActivity when the value is null and toasts
 * when the vip value changes. currentCombo, currentPayType and currentInfo are the shared state
 * read at pay time.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.just.agentweb.AgentWeb
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.PayBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast

import kotlin.random.Random

class OpenMemberActivity : AppCompatActivity(R.layout.activity_open_member) {

    companion object {

        private const val ALI = "ALI"
        private const val WX = "WX"

        private const val REQUEST_CODE = 999

        /**
         * These are getters, so the pay_host preference is read on every access and a changed host
         * applies to the next payment; the default is used only when no value is stored.
         */
        private val PAY_ALI_URL get() = com.renlalio.baselibrary.utils.SPUtil.getInstance().getString("pay_host", "https://www.payhost.example") + "/pay/aliv2/wappay/pay.php"
        private val PAY_WX_URL get() = com.renlalio.baselibrary.utils.SPUtil.getInstance().getString("pay_host", "https://www.payhost.example") + "/pay/wxh5/dafa.php"

        /**
         * Starts the class stored in BaseConstant.newOpenVipActivity, which need not be this
         * class.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(context, BaseConstant.newOpenVipActivity)
            )
        }

        fun start(fragment: Fragment) {
            fragment.startActivity(
                Intent(fragment.requireContext(), BaseConstant.newOpenVipActivity)
            )
        }

    }

    private val registerLogin by lazy { RegisterLogin(this) }

    //最底部的对话框
    private val payDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_play)
            val alipay = findViewById<View>(R.id.alipay)
            val wechat = findViewById<View>(R.id.wechat)
            val playMon = findViewById<View>(R.id.playMon)
            alipay?.isSelected = true
            alipay?.setOnClickListener {
                // The two pay options act as a radio pair: selecting one clears the other and
                // updates currentPayType.
                wechat?.isSelected = false
                it.isSelected = true
                currentPayType = PayType.ali
            }
            wechat?.setOnClickListener {
                alipay?.isSelected = false
                it.isSelected = true
                currentPayType = PayType.wx
            }
            playMon?.setOnClickListener {
                // Nothing happens with no logged-in user; otherwise the selected plan and pay type
                // are read when the button is tapped.
                currentInfo?.let {
                    payByWxOrAli(
                        this@OpenMemberActivity,
                        currentPayType,
                        PayBean(
                            it.id.toString(),
                            currentCombo.trade,
                            currentCombo.price,
                            currentCombo.subject
                        )
                    )
                }
            }
        }
    }

    private var isPay: Boolean = false

    private var agentWeb: AgentWeb? = null
    private var currentCombo: Combo = Combo.perpetual
    private var currentPayType: PayType = PayType.ali
    private var currentInfo: LoginBean? = null
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeding currentInfo before observing means the first delivery, which carries this same
        // value, does not trigger the success toast.
        currentInfo = LoginBean.liveData.value
        LoginBean.liveData.observe(this) {
            if (it == null) {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                // Any change in vip between deliveries is taken as a finished payment.
                if (currentInfo?.vip != it.vip) toast("支付成功")
                currentInfo = it
            }
        }
        //vip选择框
        val boxes = listOf(
            findViewById<ConstraintLayout>(R.id.vipType1) to Combo.perpetual,
            findViewById<ConstraintLayout>(R.id.vipType2) to Combo.year,
            findViewById<ConstraintLayout>(R.id.vipType3) to Combo.tMonth,
            findViewById<ConstraintLayout>(R.id.vipType4) to Combo.month,
        )
        // Preselects the first box, which matches the default currentCombo of perpetual.
        boxes.firstOrNull()?.first?.isSelected = true
        // A shared handler: the tapped box becomes selected and sets currentCombo, and every other
        // box is cleared.
        val event: (View) -> Unit = {
            boxes.forEach { pair ->
                if (it == pair.first) {
                    currentCombo = pair.second
                    pair.first.isSelected = true
                } else {
                    pair.first.isSelected = false
                }
            }
        }
        boxes.forEach {
            it.first.setOnClickListener(event)
        }
        findViewById<TextView>(R.id.openPlay).setOnClickListener {
            payDialog.show()
        }
        findViewById<TextView>(R.id.click_try_trial).setOnClickListener {
            // Finishes only on success, but shows the returned message in both cases.
            LoginBean.tryTrial { b, msg ->
                if (b) finish()
                toast(msg)
            }
        }
        findViewById<TextView>(R.id.auto_pay_protocol).apply {
            val sp = SpannableStringBuilder()
            sp.append("开通会员代表接受，")
            //自动续费协议是个可点击，它在sp当中
            SpannableString("自动续费协议").apply {
                // The span covers the whole agreement phrase (0 to its length), so any tap on it
                // opens the protocol page, built from pay_host with its own default host.
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(
                            WebViewActivity.getIntent(
                                this@OpenMemberActivity,
                                com.renlalio.baselibrary.utils.SPUtil.getInstance().getString("pay_host", "https://test.payhost.example") + "/privacy_policy/aaa_jianbao/${packageName}/pay_protocol.html?appName=${BaseConstant.appName}&companyName=示例科技有限公司&email=contact@mail.example"
                            )
                        )
                    }
                }, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.append(this)
                sp.append("，试用到期后以98元/年自动续费，可在APP内随时取消订阅。")
            }
            text = SpannedString(sp)
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        findViewById<TextView>(R.id.auto_pay_protocol).movementMethod = LinkMovementMethod.getInstance()
        initListener()
    }

    private fun initListener() {
        //协议选框
        findViewById<LinearLayoutCompat>(R.id.open_vip_xieyi).setOnClickListener {
            // Toggles the agreement box's selected state on each tap.
            it.isSelected = !it.isSelected
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so the login runs once per payment attempt.
        if (isPay) {
            isPay = false
            currentInfo?.let {
                // Users without a mobile number log in again with openid and type; others use
                // mobile and password. Both calls pass empty callbacks, so any LoginBean update
                // they post reaches the observer in onCreate.
                if (it.mobile.isNullOrBlank()) {
                    registerLogin.doThirdlyLogin("${it.openid}", "${it.type}", {}, {})
                } else {
                    registerLogin.loginPhone(it.mobile, "${it.password}", {}, {}, true)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The loading dialog cannot be cancelled by the user, so it is closed here when another
        // screen or app takes over.
        loadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from PlayActivity counts, whatever the resultCode.
        if (requestCode == REQUEST_CODE) isPay = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the AgentWeb page created in loadAction, if one was made.
        agentWeb?.webLifeCycle?.onDestroy()
    }

    /**
     * 支付
     * */
    private fun payByWxOrAli(context: Context, type: PayType, bean: PayBean) {
        //渠道，比如360等，如果有处理这里
        val thisChannel = BaseConstant.channel.removePrefix("_").let {
            // Only "360" is remapped. For example, channel "_360" gives "SLL" after the prefix is
            // removed, while "_abc" becomes "ABC".
            if (it == "360") return@let "SLL"
            return@let it
        }.uppercase(BaseConstant.context.resources.configuration.locale)
        //支付渠道标记
        var tag: String = ""
        when (type) {
            PayType.ali -> {
                // The tag joins the PayBean grade and userId, the channel, the pay type and a
                // random number from 10000 to 99998 (the upper bound is excluded), so repeated
                // orders get different tags.
                tag = "${bean.grade}_${bean.userId}_${thisChannel}_${ALI}_${Random.nextInt(10000, 99999)}"
            }
            PayType.wx -> {
                tag = "${bean.grade}_${bean.userId}_${thisChannel}_${WX}_${Random.nextInt(10000, 99999)}"
            }
        }
        //应用名字
        val appName = applicationInfo.loadLabel(packageManager)
        //支付依赖的url
        val url = run {
            StringBuilder().apply {
                when (type) {
                    PayType.ali -> {
                        append(PAY_ALI_URL)
                    }
                    PayType.wx -> {
                        append(PAY_WX_URL)
                    }
                }
                // The query values are appended as they are. subject and body are both the app
                // label, a space and the plan subject.
                append("?")
                append("trade=$tag")
                append("&")
                append("subject=${appName} ${bean.subject}")
                append("&")
                append("price=${bean.price}")
                append("&")
                append("body=${appName} ${bean.subject}")
            }
        }.toString()
        this@OpenMemberActivity.iLog(url,"支付URL")
        fun loadAction() {
            // isPay is set before loading, so onResume re-checks the login after the user comes
            // back from the payment.
            isPay = true
            // The parent LinearLayout is never added to the screen, so the page loads without
            // showing while the loading dialog is visible.
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(LinearLayout(this), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url)
            loadingDialog = LoadingDialog(this@OpenMemberActivity)
            loadingDialog?.setTitleText("加载中...")?.setCancelable(false)?.show()
        }
        //检查是否安装了相应的软件，已安装则用AgentWeb加载，没安装会跳到H5页面加载
        when (type) {
            PayType.ali -> {
                try {
                    // getPackageInfo throws when the package is missing. That sends the same URL
                    // to PlayActivity for a result, which sets isPay in onActivityResult.
                    packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                    loadAction()
                } catch (e: Exception) {
                    toast("未安装支付宝")
                    startActivityForResult(PlayActivity.getIntent(context, url), REQUEST_CODE)
                }
            }
            PayType.wx -> {
                try {
                    packageManager.getPackageInfo("com.tencent.mm", 0)
                    loadAction()
                } catch (e: Exception) {
                    toast("未安装微信")
                    startActivityForResult(PlayActivity.getIntent(context, url), REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Each plan gives a price, a trade code and a subject. The code and subject go into the
     * PayBean, and the subject and price also appear in the payment query.
     */
    enum class Combo(val price: Float, val trade: String, val subject: String) {
        perpetual(88.00f, "VIP13", "永久卡"),
        year(68.0f, "VIP12", "年卡"),
        tMonth(58f, "VIP3", "三个月"),
        month(48.00f, "VIP1", "一个月"),
    }

    /**
     * type holds the same strings that the pay tag takes straight from the ALI and WX constants.
     */
    enum class PayType(val type: String) {
        ali(ALI),
        wx(WX)
    }


}
