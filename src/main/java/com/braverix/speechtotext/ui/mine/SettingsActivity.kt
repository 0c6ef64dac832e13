/*
 * Runs the settings screen: it shows the cache size, clears the cache on request and, while a
 * stored user exists, offers logout and account deletion. init fills the views and sets the
 * account controls from the stored user, then checkLogin asks the server and may hide them again.
 * Clicks go through onViewClick to cleanCache, delAccount or exitLogin. Deletion and logout act
 * only when their TipsDialog is confirmed, and both end by removing the "userBean" preference
 * entry and finishing the activity.
 */
package com.braverix.speechtotext.ui.mine

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.model.CommonModel
import com.braverix.speechtotext.ui.model.LoginModel
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.utils.Tools

/*
*   设置
* */
class SettingsActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_settings

    override fun init() {
        super.init()
        // The root layout is passed to initActivity only when a navigation bar is showing.
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(findViewById<ConstraintLayout>(R.id.constraintLayout))
        }

        findViewById<TextView>(R.id.tv_title).text = resources.getString(R.string.txt_mine_setting)
        val tvSetCache = findViewById<TextView>(R.id.tv_settings_cacheSize)
        // The size label counts only cacheDir, even though cleanCache also empties the
        // FileUtils.getPATH() directory.
        tvSetCache.text = DataCleanManager.formetFileSize(DataCleanManager.getFileSize(cacheDir))

        //如果已经登录则有退出账号/注销账号
        if (SharedPreferencesUtils.userBean != null) {
            // The controls are shown before the server replies, and checkLogin may hide them
            // again.
            findViewById<Button>(R.id.btn_settings_exitLogin).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_settings_delAccount).visibility = View.VISIBLE
            //检查登录
            checkLogin()
        } else {
            findViewById<Button>(R.id.btn_settings_exitLogin).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_settings_delAccount).visibility = View.GONE
        }

        // Registers exactly the ids that onViewClick dispatches on.
        initViewsWithClick(R.id.iv_back, R.id.ll_settings_cleanCache, R.id.ll_settings_delAccount, R.id.btn_settings_exitLogin)
    }

    override fun initData() {

    }


    /*
    *   检查登录
    * */
    private fun checkLogin() {
        // Reads id and token straight from userBean with no null check, so it relies on init
        // calling it only after the non-null test.
        HttpsManager.checkLogin(SharedPreferencesUtils.userBean.id, SharedPreferencesUtils.userBean.token, object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                val loginModel = resultObj as LoginModel
                // 200 keeps both controls visible. 500 shows the server's msg and hides them. Any
                // other code hides them without a message.
                when (loginModel.code) {
                    200 -> {
                        findViewById<Button>(R.id.btn_settings_exitLogin).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_settings_delAccount).visibility = View.VISIBLE
                    }
                    500 -> {
                        Tools.showToast(loginModel.msg)
                        findViewById<Button>(R.id.btn_settings_exitLogin).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_settings_delAccount).visibility = View.GONE
                    }
                    else -> {
                        findViewById<Button>(R.id.btn_settings_exitLogin).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_settings_delAccount).visibility = View.GONE
                    }
                }
            }

            // A network failure is only logged, so the controls keep the visibility init gave
            // them.
            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString())
            }
        })
    }


    /*
    *   确认注销
    * */
    private fun cancelAccount() {
        // Reached only from the confirm button of the delAccount dialog.
        HttpsManager.cancelAccount(SharedPreferencesUtils.userBean.id, SharedPreferencesUtils.userBean.token, object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                val cancelModel = resultObj as CommonModel
                if (cancelModel.code == 200) {
                    Tools.showToast("注销成功！")
                    // commit writes synchronously, so the stored user is gone before the activity
                    // finishes. On a non-200 code the user stays stored and the screen stays open.
                    SharedPreferencesUtils.preferences.edit().remove("userBean").commit()
                    finish()
                } else
                    Tools.showToast(cancelModel.msg)

            }

            // The stored user is kept, so the user can retry from the same screen.
            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString())
                Tools.showToast("注销失败，请稍后重试")
            }
        })
    }

    override fun onViewClick(v: View?) {
        // Ids other than the four registered in init fall through to the empty else branch.
        when (v!!.id) {
            //返回
            R.id.iv_back -> finish()
            //清除缓存
            R.id.ll_settings_cleanCache -> cleanCache()
            R.id.ll_settings_delAccount -> delAccount()
            R.id.btn_settings_exitLogin -> exitLogin()
            else -> {
            }
        }
    }

    /*
    *   注销账号
    * */
    private fun delAccount() {
        val tipsDialog = TipsDialog(this)
        tipsDialog.setData("温馨提示", "确定要注销该账号吗？（注销后账号内所有信息/充值金额/奖励将被永久清除，且使用同一手机号/QQ/微信再次注册无法绑定之前的账号信息）")
        tipsDialog.setOnCancelListener("取消", object : TipsDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        // The dialog is dismissed right after the request starts, and the outcome is reported
        // later through the toasts in cancelAccount.
        tipsDialog.setOnComfirmListener("确定", object : TipsDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog) {
                cancelAccount()
                dialog.dismiss()
            }
        })
        tipsDialog.show()
    }

    /*
    *   清除缓存
    * */
    private fun cleanCache() {
        //清除缓存的同时清空数据库中的音频记录
        DataCleanManager.cleanInternalCache()
        DataCleanManager.cleanCustomCache(FileUtils.getPATH())
        // Deletes every audio record in the database, not only the ones tied to the removed files.
        DBManager.getInstance(this).deleteAudioAll()
        // Recomputed from cacheDir after clearing, so the label shows whatever the clean left
        // behind.
        findViewById<TextView>(R.id.tv_settings_cacheSize).text = DataCleanManager.formetFileSize(DataCleanManager.getFileSize(cacheDir))
        Tools.showToast("清除缓存成功")
    }

    /*
   *   退出登录
   * */
    private fun exitLogin() {
        // Logout makes no server call and only clears local state.
        val tipsDialog = TipsDialog(this)
        tipsDialog.setData("温馨提示", "确定退出当前账号吗？")
        tipsDialog.setOnCancelListener("取消", object : TipsDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        tipsDialog.setOnComfirmListener("确定", object : TipsDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                SharedPreferencesUtils.preferences.edit().remove("userBean").commit()
                // Also resets hasShow, so that flag starts again from false for the next session.
                SharedPreferencesUtils.hasShow = false
                Tools.showToast("退出成功")
                finish()
            }
        })
        tipsDialog.show()
    }
}
