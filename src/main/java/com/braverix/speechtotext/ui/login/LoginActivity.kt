/*
 * Runs the login screen, which supports two ways in: a phone number with an SMS code, or QQ /
 * WEIXIN authorization through UMShareAPI. init wires the views, and onViewClick then sends each
 * tap to sendSms, to login, or to one of the platform helpers. A platform login first fetches the
 * user's profile, stores it in mData and then calls login, whose success handler reads mData back
 * for non-phone logins. A successful login saves the returned UserBean and the logged-in flag in
 * SharedPreferencesUtils, then closes the screen. The SMS button is locked by a 60-second
 * CountDownTimer, which onDestroy cancels.
 */
package com.braverix.speechtotext.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View

import com.braverix.speechtotext.R
import com.braverix.speechtotext.network.exception.OkHttpException
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.model.LoginModel
import com.braverix.speechtotext.ui.model.SendsmsModel
import com.braverix.speechtotext.ui.model.UserBean
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.utils.Tools
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Created in init and used by loginQQ, loginWX and onActivityResult, so those calls assume
    // init has already run.
    private var mShareAPI: UMShareAPI? = null
    // Holds the running SMS countdown so that a new send or onDestroy can cancel it.
    private var mTimer: CountDownTimer? = null
    // Profile map from the last completed platform authorization, read by login's success handler
    // to fill in the name and avatar.
    private var mData: Map<String, String>? = null

    // Supplies activity_login, whose views are reached through the synthetic properties used
    // throughout the class.
    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    // Left empty on purpose, because this screen loads no data before user input.
    override fun initData() {

    }

    // The order matters: the share API and the text watchers are set up before the click handlers
    // are registered. The ids passed to initViewsWithClick are the ones onViewClick dispatches on.
    override fun init() {
        super.init()
        // The root layout is adjusted only when a navigation bar is showing.
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(constraintLayout)
        }
        mShareAPI = UMShareAPI.get(this)
        setSpanStr()
        editInfo()
        initViewsWithClick(R.id.iv_back, R.id.tv_login_getsmscode, R.id.btn_login, R.id.tv_login_qq, R.id.tv_login_wx)
    }

    /**
     * 输入框监听，只有输入的手机号码和验证码不为空才可以登录
     */
    private fun editInfo() {
        // Both fields get the same watcher, because either one may be the last to change. The
        // button is enabled only when both trimmed values are non-empty. For example, a username
        // of "  " trims to empty, so the button stays gray and disabled.
        edt_login_username.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val username = edt_login_username.text.toString()
                if (TextUtils.isEmpty(username.trim())) {
                    btn_login.isEnabled = false
                    btn_login.setTextColor(resources.getColor(R.color.color_white))
                    btn_login.background = resources.getDrawable(R.drawable.btn_gray_20radius_shape)
                } else {
                    val password = edt_login_code.text.toString()
                    if (TextUtils.isEmpty(password.trim())) {
                        btn_login.isEnabled = false
                        btn_login.setTextColor(resources.getColor(R.color.color_white))
                        btn_login.background = resources.getDrawable(R.drawable.btn_gray_20radius_shape)
                    } else {
                        btn_login.isEnabled = true
                        btn_login.setTextColor(resources.getColor(R.color.color_black_111111))
                        btn_login.background = resources.getDrawable(R.drawable.btn_yellow_ffc71f_20radius_shape)
                    }
                }
            }

        })

        // Mirrors the username watcher, so typing the code last also re-evaluates the button
        // state.
        edt_login_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val username = edt_login_username.text.toString()
                if (TextUtils.isEmpty(username.trim())) {
                    btn_login.isEnabled = false
                    btn_login.setTextColor(resources.getColor(R.color.color_white))
                    btn_login.background = resources.getDrawable(R.drawable.btn_gray_20radius_shape)
                } else {
                    val password = edt_login_code.text.toString()
                    if (TextUtils.isEmpty(password.trim())) {
                        btn_login.isEnabled = false
                        btn_login.setTextColor(resources.getColor(R.color.color_white))
                        btn_login.background = resources.getDrawable(R.drawable.btn_gray_20radius_shape)
                    } else {
                        btn_login.isEnabled = true
                        btn_login.setTextColor(resources.getColor(R.color.color_black_111111))
                        btn_login.background = resources.getDrawable(R.drawable.btn_yellow_ffc71f_20radius_shape)
                    }
                }

            }
        })
    }

    /**
     * 内容中添加高亮的协议和隐私政策
     */
    private fun setSpanStr() {

        // Turns two fixed character ranges of txt_login_tips into links. If that string resource
        // is reworded, the offsets below must move with it.
        val spanText = SpannableString(resources.getString(R.string.txt_login_tips))
        // Opens WebActivity with the agreement page, passed under the "url" key of the bundle.
        val agreementSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                //执行点击事件
                val bundle = Bundle()
                bundle.putString("url", "http://m.speechapp.example/mobile/word/xieyi.html")
                ActivityManager.go2Activity(this@LoginActivity, WebActivity::class.java, bundle)
            }

            // Keeps the default link drawing and then forces underline and a fixed blue, so the
            // link looks the same whatever the theme's link color is.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true//是否显示下划线
                ds.color = Color.parseColor("#1D6DFF")//字体颜色
            }
        }
        // Same as agreementSpan, but it opens the privacy page.
        val privacySpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("url", "http://m.speechapp.example/mobile/word/yinsi.html")
                ActivityManager.go2Activity(this@LoginActivity, WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true//是否显示下划线
                ds.color = Color.parseColor("#1D6DFF")//字体颜色

            }
        }

        // The end index is exclusive, so 7..13 covers the six characters at indices 7 to 12, and
        // 14..20 covers indices 14 to 19. Index 13 stays plain text between the two links.
        spanText.setSpan(agreementSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(
            privacySpan,
            14,
            20,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The text goes onto the checkbox label itself. LinkMovementMethod then lets a tap on a
        // link run its span, so the user can open a page without toggling the box.
        cb_login_checked.text = spanText
        // 让文字中的链接可以点击
        cb_login_checked.movementMethod = LinkMovementMethod.getInstance()
    }

    // The phone login checks run in a fixed order: empty number, number format, empty code, then
    // the agreement box. Only the first failure is shown. QQ and WEIXIN skip the field checks and
    // need only the agreement box.
    override fun onViewClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back ->
                finish()
            R.id.tv_login_getsmscode ->  //发送验证码
                sendSms()
            R.id.btn_login -> {
                val username = edt_login_username.text.toString().trim()
                val code = edt_login_code.text.toString().trim()

                if (TextUtils.isEmpty(username)) {
                    Tools.showToast("请输入手机号")
                    return
                }
                if (!Tools.isMobileNo(username)) {
                    Tools.showToast("请输入正确的手机号")
                    return
                }
                if (TextUtils.isEmpty(code)) {
                    Tools.showToast("请输入验证码")
                    return
                }

                if (!cb_login_checked.isChecked) {
                    Tools.showToast("请阅读并同意《用户协议》和《隐私协议》")
                    return
                }

                // Login type 1 means phone plus SMS code, with an empty nickname.
                login(username, code, 1, "")
            }
            R.id.tv_login_qq -> {
                if (!cb_login_checked.isChecked) {
                    Tools.showToast("请阅读并同意《用户协议》和《隐私协议》")
                    return
                }
                loginQQ()
            }
            R.id.tv_login_wx -> {
                if (!cb_login_checked.isChecked) {
                    Tools.showToast("请阅读并同意《用户协议》和《隐私协议》")
                    return
                }
                loginWX()
            }
        }



    }

    // Asks the SDK for the QQ profile. On success, the QQ uid takes the place of the username, the
    // code stays empty, and the login type is 2.
    private fun loginQQ() {
        mShareAPI!!.getPlatformInfo(
            this,
            SHARE_MEDIA.QQ,
            object : UMAuthListener {
                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    Tools.showToast("登录取消")
                }

                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    // Stored before login runs, because login's success handler reads the name and
                    // iconurl from this map.
                    mData = data
                    login(data!!["uid"].toString(), "", 2, data["name"].toString())
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    Log.e("Tag", "" + platform)
                    Tools.showToast("登录失败")
                }

                override fun onStart(platform: SHARE_MEDIA?) {

                }
            }) //获取平台数据入口
    }

    // Same flow as loginQQ for WEIXIN, sending login type 3.
    private fun loginWX() {
        mShareAPI!!.getPlatformInfo(
            this,
            SHARE_MEDIA.WEIXIN,
            object : UMAuthListener {
                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    Tools.showToast("登录取消")
                }

                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    mData = data
                    login(data!!["uid"].toString(), "", 3, data["name"].toString())
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    Log.e("Tag", "" + platform)
                    Tools.showToast("登录失败")
                }

                override fun onStart(platform: SHARE_MEDIA?) {

                }
            })
    }

    // Cancelling first prevents two timers from writing the label at once. The timer runs for
    // 60000 ms with 1000 ms ticks. Each tick shows the whole seconds left by integer division:
    // 4500 ms shows 4. onFinish restores the yellow style and the original label.
    private fun countDown() {
        mTimer?.cancel()
        mTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_login_getsmscode.setTextColor(resources.getColor(R.color.color_gray_999999))
                tv_login_getsmscode.background =
                    resources.getDrawable(R.drawable.bg_trans_1stroke_5radius_shape)
                // Disabled on every tick, so the code cannot be requested again until onFinish
                // re-enables it.
                tv_login_getsmscode.isEnabled = false
                tv_login_getsmscode.text = "已发送（" + millisUntilFinished / 1000 + "S）"
            }

            override fun onFinish() {
                tv_login_getsmscode.setTextColor(resources.getColor(R.color.color_black_111111))
                tv_login_getsmscode.background =
                    resources.getDrawable(R.drawable.btn_yellow_fed070_5radius_shape)
                tv_login_getsmscode.isEnabled = true
                tv_login_getsmscode.text = resources
                    .getString(R.string.txt_login_getsmscode)
            }
        }.start()
    }

    /**
     * 发送验证码
     */
    private fun sendSms() {
        // Repeats the empty and format checks from the login path, so a code is never requested
        // for an invalid number.
        val username = edt_login_username.text.toString().trim()

        if (TextUtils.isEmpty(username)) {
            Tools.showToast("请输入手机号")
            return
        }
        if (!Tools.isMobileNo(username)) {
            Tools.showToast("请输入正确的手机号")
            return
        }
        HttpsManager.sendSms(username, object :
            IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                // The server message is shown whatever the outcome. The countdown starts only when
                // code is 200, so a rejected request leaves the button usable.
                val model = resultObj as SendsmsModel
                Tools.showToast(model.msg)

                if (model.code == 200) {
                    countDown()
                }
            }

            override fun onFailure(reasonObj: Any?) {
                val msg = (reasonObj as OkHttpException).msg
                // A network failure carries the IOException, not a String.
                Tools.showToast(msg.toString())
            }

        })
    }

    /**
     * 登录
     * @param username
     * @param code
     * @param loginType
     * @param nickName
     */
    private fun login(username: String, code: String, loginType: Int, nickName: String) {
        // One request serves all three login types. The callbacks cast the result to LoginModel
        // and any failure to OkHttpException.
        HttpsManager.login(username, code, loginType, nickName, object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                val model = resultObj as LoginModel
                Tools.showToast(model.msg)
                if (model.code == 200) {
                    val bean: UserBean = model.info!!
                    // For QQ and WEIXIN logins, the server's name and avatar are replaced with the
                    // platform profile kept in mData. Phone logins keep the server's values.
                    if (bean.loginType != 1) {
                        bean.name = mData!!["name"].toString()
                        bean.iconurl = mData!!["iconurl"].toString()
                    }
                    // Both values are saved before finish(), so the next screen sees the new
                    // session.
                    SharedPreferencesUtils.isLogined = true
                    SharedPreferencesUtils.userBean = bean
                    finish()
                }
            }

            override fun onFailure(reasonObj: Any?) {
                val msg = (reasonObj as OkHttpException).msg
                // A network failure carries the IOException, not a String.
                Tools.showToast(msg.toString())
            }
        })
    }


    // Hands each activity result to mShareAPI, so the platform authorization started in loginQQ or
    // loginWX can report back through its UMAuthListener.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mShareAPI!!.onActivityResult(requestCode, resultCode, data)
    }

    // Cancelling the timer stops onTick and onFinish from touching views after the activity is
    // gone. Setting it to null lets a later countDown start fresh.
    override fun onDestroy() {
        super.onDestroy()
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }
}
