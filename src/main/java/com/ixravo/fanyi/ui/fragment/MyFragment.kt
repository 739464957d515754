/*
 * Builds the account page, which switches between a login prompt and the user's details as
 * LoginBean.liveData changes. It also wires each menu row to login, logout, account cancellation,
 * membership, feedback, about and web pages. The observer is tied to the view's lifecycle, so it
 * stops with the view. Every lookup goes through requireView, so initListener must run only after
 * the view exists. The page ad container is attached in onViewCreated, and the ad is shown only on
 * the first onResume.
 */
package com.ixravo.fanyi.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import com.ixravo.fanyi.R
import com.valrobex.adlibrary.manager.AdController
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.feedback.SendFeedbackActivity
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.LoginActivity
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.clickStatistics
import com.renlalio.baselibrary.utils.toast
import com.renlalio.baselibrary.utils.RegisterLogin

class MyFragment : Fragment(R.layout.fragment_my) {

    /**
     * Null when no activity is attached at first access; all uses are safe calls.
     */
    private val adController by lazy {
        activity?.let {
            AdController(it, "my_page")
        }
    }
    private val settingAdController by lazy {
        activity?.let {
            AdController(it, "setting_page")
        }
    }

    /**
     * Cleared on the first onResume so the page ad is shown once per fragment instance.
     */
    private var isFirst = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attaches the ad container here so it is in place before onResume shows the ad.
        adController?.run {
            setContainer(requireView().findViewById(R.id.myAdView))
        }

        LoginBean.liveData.observe(viewLifecycleOwner) { loginBean ->
            if (loginBean == null) {
                // The switcher holds the login prompt and the user panel, and showNext toggles
                // between them. Each branch therefore checks the current child first, so a
                // repeated emission cannot flip it back; when logged out, the login prompt is
                // brought forward.
                if (requireView().findViewById<ViewSwitcher>(R.id.loginSwitcher).currentView
                    != requireView().findViewById<LinearLayout>(R.id.login)
                ) {
                    requireView().findViewById<ViewSwitcher>(R.id.loginSwitcher).showNext()
                }
                // The logout and account-cancellation rows need a user, so they are hidden while
                // logged out.
                requireView().findViewById<TextView>(R.id.logout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.writeOff).visibility =
                    View.GONE
            } else {
                // When logged in, the switcher moves off the login prompt to the user panel, again
                // only if the prompt is the current child.
                if (requireView().findViewById<ViewSwitcher>(R.id.loginSwitcher).currentView
                    == requireView().findViewById<LinearLayout>(R.id.login)
                ) {
                    requireView().findViewById<ViewSwitcher>(R.id.loginSwitcher).showNext()
                }

                // Any positive vip value gets the VIP label; zero or a negative value gets the
                // plain label with the same id.
                if (loginBean.vip > 0) {
                    requireView().findViewById<TextView>(R.id.userInfo).text =
                        "VIP用户:${loginBean.id}"
                } else {
                    requireView().findViewById<TextView>(R.id.userInfo).text =
                        "用户:${loginBean.id}"
                }
                requireView().findViewById<TextView>(R.id.logout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.writeOff).visibility =
                    View.VISIBLE
            }
        }
        // Listeners are set once per view; the observer above only changes the switcher, text and
        // visibility.
        initListener()
    }

    private fun initListener() {
        // 登录
        requireView().findViewById<LinearLayout>(R.id.login).setOnClickListener {
            // Each tracked row sends its own event tag before navigating; the SDK list and
            // personal-information rows send none.
            clickStatistics("12000_login")
            startActivity(Intent(context, LoginActivity::class.java))
        }
        //退出登录
        requireView().findViewById<TextView>(R.id.logout).setOnClickListener {
            // Asks the user to confirm logging out; confirming calls LoginBean.updateUserInfo with
            // an empty string, and cancelling just closes the dialog.
            AlertDialog.Builder(context)
                .setMessage("确定要退出登录吗？")
                .setTitle("退出登录")
                .setPositiveButton("确定") { _, _ ->
                    LoginBean.updateUserInfo("")
                }
                .setNegativeButton("取消") { loginDialog, _ ->
                    loginDialog.dismiss()
                }.show()
        }
        //注销账号
        requireView().findViewById<RelativeLayout>(R.id.writeOff).setOnClickListener {
            // Does nothing when there is no user or no id; the dialog warns that the account's
            // records will be cleared.
            LoginBean.liveData.value?.id?.let { id ->
                AlertDialog.Builder(requireContext())
                    .setPositiveButton("确认") { dialog, _ ->
                        RegisterLogin(requireContext()).writeOff(id, {
                            toast("注销成功")
                        }, {
                            toast("注销失败")
                        })
                        // The dialog closes as soon as the request starts; the result arrives
                        // later as a success or failure toast.
                        dialog.dismiss()
                    }
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setMessage("注销后该账号的记录将被清空。\n确认要注销该账号吗？")
                    .show()
            }
        }
        // 用户信息
        requireView().findViewById<TextView>(R.id.userInfo).setOnClickListener {
            // Tapping the user label opens the same logout confirmation as the logout row.
            requireView().findViewById<TextView>(R.id.logout).performClick()
        }
        // 开通VIP
        requireView().findViewById<ImageView>(R.id.openVip).setOnClickListener {
            clickStatistics("12001_open_member")
            // Passes the fragment itself as the starting point for the membership screen.
            OpenMemberActivity.start(this)
        }
        // 用户反馈
        requireView().findViewById<RelativeLayout>(R.id.feedBack).setOnClickListener {
            clickStatistics("12002_user_feedback")
            startActivity(Intent(requireContext(), SendFeedbackActivity::class.java))
        }
        // 关于我们
        requireView().findViewById<RelativeLayout>(R.id.aboutUs).setOnClickListener {
            clickStatistics("12003_about_us")
            startActivity(Intent(context, AboutActivity::class.java))
        }
        // 隐私政策
        requireView().findViewById<RelativeLayout>(R.id.privacy).setOnClickListener {
            clickStatistics("12004_privacy_policy")
            WebViewActivity.goToPrivacyPolicy(requireContext())
        }
        // 用户协议
        requireView().findViewById<RelativeLayout>(R.id.userProtocol).setOnClickListener {
            clickStatistics("12005_user_agreement")
            WebViewActivity.gotoUserAgreement(requireContext())
        }
        // SDK列表
        requireView().findViewById<RelativeLayout>(R.id.sdkList).setOnClickListener {
            WebViewActivity.gotoSDKList(requireContext())
        }
        // 个人信息列表
        requireView().findViewById<RelativeLayout>(R.id.userInfoList).setOnClickListener {
            WebViewActivity.gotoUserInfoList(requireContext())
        }
    }

    /**
     * Follows the same first-resume rule as the morning reading page: the page ad is shown once
     * per fragment instance.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            adController?.showAd()
        }
    }

}
