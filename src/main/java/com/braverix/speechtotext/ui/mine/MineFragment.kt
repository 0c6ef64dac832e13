/*
 * Shows the user's profile area. On each resume or pull-to-refresh, check either resets the view
 * to a logged-out state or verifies the stored login through checkLogin, whose callback passes the
 * returned UserBean to initUserInfo. initUserInfo saves that bean and switches between a VIP view
 * and a remaining-time view. SharedPreferencesUtils holds the state shared across these calls:
 * userBean, isLogined, and hasShow, which limits how often the expiry dialog appears. initData
 * separately fetches a value that replaces mKefuQQ, and every path through check ends the refresh
 * spinner through swipeIsFinish, including a failed request.
 */
package com.braverix.speechtotext.ui.mine

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.braverix.speechtotext.R
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.base.BaseFragment
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.login.LoginActivity
import com.braverix.speechtotext.ui.model.KefuQQModel
import com.braverix.speechtotext.ui.model.LoginModel
import com.braverix.speechtotext.ui.model.UserBean
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.loadCircleImage
import com.braverix.speechtotext.utils.MD5Util
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.TimeUtils

import kotlinx.android.synthetic.main.fragment_mine.*

/**
 * "我的"界面
 * 用户信息
 */
class MineFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    // This default is passed to ActivityManager.go2QQ, and getKefuQQ overwrites it only when its
    // request succeeds, so a click before that uses this value.
    private var mKefuQQ: Long = 3434547392
    // Request code sent with every LoginActivity launch from this fragment.
    private val LOGIN_CODE = 100

    override fun getLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    override fun initData() {
        getKefuQQ()
    }

    override fun init() {
        super.init()
        // The fragment is its own refresh listener, so a pull gesture calls onRefresh, which
        // reruns check.
        refreshLayout.setOnRefreshListener(this)
        initViewsWithClick(
            R.id.ll_mine_eval,
            R.id.ll_mine_about,
            R.id.ll_mine_contact,
            R.id.ll_mine_settings,
            R.id.btn_topup,
            R.id.tv_mine_phone,
            R.id.iv_avatar
        );
    }

    override fun onResume() {
        super.onResume()
        // Checking on every resume refreshes the profile after returning from LoginActivity or the
        // purchase page.
        check()
    }

    private fun check() {
        // A null userBean means no stored login, so the view falls back to the login prompt and no
        // network call is made; otherwise checkLogin verifies the stored id and token.
        if (SharedPreferencesUtils.userBean == null) {
            tv_mine_phone.setEnabled(true)
            iv_avatar.setEnabled(true)
            tv_mine_phone.text = resources.getString(R.string.txt_login)
            tv_mine_userid.visibility = View.GONE
            tv_mine_freeTimes.visibility = View.GONE
            iv_avatar.setImageResource(R.mipmap.icon_portrait_pc)
            swipeIsFinish()
        } else {
            checkLogin()
        }
    }

    private fun showTipsDialog(time: String) {
        // hasShow is set before the dialog appears, so initUserInfo will not show it again while
        // the flag stays true, even if the user only closes it.
        SharedPreferencesUtils.hasShow = true
        var dialog = TipsDialog(activity!!);
        dialog.setData("温馨提示", "您的会员套餐将于" + time + "到期，为不影响您的正常使用，建议您及时续购套餐。");
        dialog.setOnCancelListener("关闭", object : TipsDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        dialog.setOnComfirmListener("立即续费", object : TipsDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                var bundle = Bundle()
                // The purchase page receives the user id and the MD5 of the token as query
                // parameters, both read from the stored userBean when the button is tapped.
                bundle.putString("url","https://m.app.example/word/purchase?appid=3&version_id=100&qd=xiaopi&user_id="+SharedPreferencesUtils.userBean.id  + "&mdtk="+MD5Util.string2MD5(SharedPreferencesUtils.userBean.token) +"&from_fun=0")
                ActivityManager.go2Activity(activity,WebActivity::class.java,bundle )
            }
        })
        dialog.show();
    }

    private fun checkLogin() {
        //登录验证，返回用户信息
        HttpsManager.checkLogin(
            SharedPreferencesUtils.userBean.id,
            SharedPreferencesUtils.userBean.token,
            object : IDisponseDataListener {
                // The spinner stops before the result is examined, so it ends whatever code comes
                // back.
                override fun onSuccess(resultObj: Any?) {
                    swipeIsFinish()
                    var loginModel = resultObj as LoginModel
                    when (loginModel.code) {
                        // On code 200 some display fields come from the stored bean rather than
                        // the server's: for loginType 1 only username is kept, for any other type
                        // name and iconurl are kept, and loginType itself is always carried over.
                        200 -> {
                            // code=200,返回用户信息，修改用户信息显示界面
                            var userBean = loginModel.info!!
                            // 刷新用户信息
                            if (SharedPreferencesUtils.userBean.loginType != 1) {
                                userBean.name = SharedPreferencesUtils.userBean.name;
                                userBean.iconurl = SharedPreferencesUtils.userBean.iconurl;
                            } else {
                                userBean.username = SharedPreferencesUtils.userBean.username;
                            }
                            userBean.loginType = SharedPreferencesUtils.userBean.loginType
                            SharedPreferencesUtils.isLogined = true
                            // Disabling the name and avatar stops them from opening LoginActivity
                            // while the user is logged in.
                            tv_mine_phone.isEnabled = false
                            iv_avatar.isEnabled = false
                            initUserInfo(userBean)
                        }
                        // Code 500 and every other non-200 code both mark the user logged out and
                        // show the anonymous avatar. They leave tv_mine_phone's text and the
                        // stored userBean unchanged.
                        500 -> {
                            SharedPreferencesUtils.isLogined = false
                            tv_mine_phone.setEnabled(true)
                            iv_avatar.setEnabled(true)
                            tv_mine_userid.visibility = View.GONE
                            tv_mine_freeTimes.visibility = View.GONE
                            iv_avatar.setImageResource(R.mipmap.icon_portrait_pc)
                        }
                        else -> {
                            SharedPreferencesUtils.isLogined = false
                            tv_mine_phone.setEnabled(true)
                            iv_avatar.setEnabled(true)
                            tv_mine_userid.visibility = View.GONE
                            tv_mine_freeTimes.visibility = View.GONE
                            iv_avatar.setImageResource(R.mipmap.icon_portrait_pc)
                        }
                    }
                }

                override fun onFailure(reasonObj: Any?) {
                    // A failed request only logs and stops the spinner, leaving the previous view
                    // and isLogined as they were.
                    Log.i("TAG", reasonObj.toString())
                    swipeIsFinish()
                }

            })
    }

    private fun swipeIsFinish() {
        // The guard makes a call with no refresh in progress do nothing.
        if (refreshLayout.isRefreshing) {
            refreshLayout.setRefreshing(false)
        }
    }

    override fun onViewClick(v: View?) {
        when (v!!.id) {
            R.id.ll_mine_eval -> {
                // 跳转应用商店
                ActivityManager.launchAppDetail("com.braverix.speechtotext", "");
            }
            R.id.ll_mine_about -> {
                ActivityManager.go2Activity(activity, AboutActivity::class.java)
            }
            R.id.ll_mine_contact -> {
                // 跳转联系客服
                ActivityManager.go2QQ(mKefuQQ)
            }
            R.id.ll_mine_settings -> {
                ActivityManager.go2Activity(activity, SettingsActivity::class.java)
            }
            R.id.btn_topup -> {
                // Without a stored userBean there is no id or token to build the purchase address
                // from, so the user is sent to LoginActivity with LOGIN_CODE instead.
                if (SharedPreferencesUtils.userBean != null) {
                    var bundle = Bundle()
                    bundle.putString("url","https://m.app.example/word/purchase?appid=3&version_id=100&qd=xiaopi&user_id="+SharedPreferencesUtils.userBean.id  + "&mdtk="+MD5Util.string2MD5(SharedPreferencesUtils.userBean.token) +"&from_fun=0")
                    ActivityManager.go2Activity(activity,WebActivity::class.java,bundle )
                } else {
                    ActivityManager.go2Activity(activity, LoginActivity::class.java,LOGIN_CODE)
                }
            }
            // These views open login only while check or checkLogin has left them enabled.
            R.id.tv_mine_phone, R.id.iv_avatar -> {
                ActivityManager.go2Activity(activity, LoginActivity::class.java,LOGIN_CODE)
            }
        }
    }

    private fun getKefuQQ() {
        HttpsManager.getKefuQQ(object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                // On success the default mKefuQQ is replaced; on failure it is kept and the reason
                // is only logged.
                var kefuQQModel = resultObj as KefuQQModel
                mKefuQQ = kefuQQModel.info!!.qq
            }

            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString())
            }

        })
    }

    private fun initUserInfo(userBean: UserBean) {
        // The bean is stored first, so later calls to check and the purchase links use the
        // refreshed id and token.
        SharedPreferencesUtils.userBean = userBean
        // A null name falls back to username, which for loginType 1 is the value copied over in
        // checkLogin.
        if (userBean.name != null) {
            tv_mine_phone.text = userBean.name
        } else {
            tv_mine_phone.text = userBean.username
        }
        iv_avatar.loadCircleImage(userBean.iconurl)
        tv_mine_userid.visibility = View.VISIBLE
        tv_mine_userid.text = "ID：" + userBean.id
        // A vip_remaining_time above zero selects the VIP layout; zero or a negative value shows
        // the remaining free time from vip_times instead.
        if (userBean.vip_remaining_time > 0L) {
            btn_topup.text = resources.getString(R.string.txt_mine_checkwelfare)
            tv_toup_vip.text = resources.getString(R.string.txt_mine_vipcomb)
            iv_mine_vip.visibility = View.VISIBLE
            tv_mine_freeTimes.visibility = View.GONE
            tv_topup_endtime.visibility = View.VISIBLE
            // vip_end_time is scaled by 1000L before stampToDate, so 1700000000 becomes
            // 1700000000000, and the expiry suffix is appended to the formatted date.
            tv_topup_endtime.text =
                TimeUtils.stampToDate(userBean.vip_end_time * 1000L, "yyyy.MM.dd") + "到期"
            // 12 * 60 * 60 is 43200, so the renewal dialog appears when vip_remaining_time is
            // below 43200 and hasShow is still false; a value of exactly 43200 does not trigger
            // it.
            if (userBean.vip_remaining_time < 12 * 60 * 60 && !SharedPreferencesUtils.hasShow) {
                showTipsDialog(TimeUtils.stampToDate(userBean.vip_end_time * 1000L, "yyyy年MM月dd日HH时mm分"));
            }
        } else {
            btn_topup.text = resources.getString(R.string.txt_mine_openvip)
            tv_toup_vip.text = resources.getString(R.string.txt_mine_welfare)
            iv_mine_vip.visibility = View.INVISIBLE
            tv_topup_endtime.visibility = View.GONE
            tv_mine_freeTimes.visibility = View.VISIBLE
            tv_mine_freeTimes.text =
                "剩余可用时长：" + TimeUtils.formatSecTime(userBean.vip_times)
        }
    }

    override fun onRefresh() {
        // Refresh reuses check, so a logged-out refresh ends at once through swipeIsFinish, while
        // a logged-in one waits for checkLogin's callback.
        check()
    }

}
