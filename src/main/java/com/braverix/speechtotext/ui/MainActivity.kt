/*
 * Hosts a three-page main screen, a ViewPager of home, document library and mine fragments kept in
 * step with a radio-group tab bar in both directions. initData asks the server for a version
 * update and, when a user is saved, checks that the login is still valid, updating the stored
 * isLogined flag. Back needs two presses within two seconds to exit. EventBus MessageEvents with
 * id 1 switch tabs from elsewhere, with registration in init undone in onDestroy.
 */
package com.braverix.speechtotext.ui

import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.braverix.speechtotext.R
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.ui.adapter.ViewPagerAdapter
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.base.BaseFragment
import com.braverix.speechtotext.ui.dialog.VersionDialog
import com.braverix.speechtotext.ui.doclib.DocLibFragment
import com.braverix.speechtotext.ui.home.HomeFragment
import com.braverix.speechtotext.ui.mine.MineFragment
import com.braverix.speechtotext.ui.model.LoginModel
import com.braverix.speechtotext.ui.model.MessageEvent
import com.braverix.speechtotext.ui.model.VersionBean
import com.braverix.speechtotext.ui.model.VersionModel
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.utils.Tools

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the exit toast; it starts at zero, so the first
     * press always toasts.
     */
    private var lastBackTime: Long = 0


    override fun initData() {
        getVersion()
        // Only a saved user gets a server check; without one the login flag is cleared at once.
        if (SharedPreferencesUtils.userBean != null){
            checkLogin()

        }else{
            SharedPreferencesUtils.isLogined = false

        }
    }

    private fun checkLogin() {
        HttpsManager.checkLogin(SharedPreferencesUtils.userBean.id,SharedPreferencesUtils.userBean.token,object : IDisponseDataListener{
            override fun onSuccess(resultObj: Any?) {
                // The cast assumes the request parses into LoginModel; any other result type
                // throws ClassCastException here.
                val loginModel = resultObj as LoginModel
                // Codes other than 200 and 500 leave isLogined unchanged, and a failed request
                // only logs, so the flag keeps its prior value.
                if (loginModel.code == 200){
                    SharedPreferencesUtils.isLogined = true
                }else if(loginModel.code == 500){
                    SharedPreferencesUtils.isLogined = false
                    Tools.showToast(loginModel.msg)
                }
            }

            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString())
            }

        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        super.init()
        EventBus.getDefault().register(this)
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(rl_root)
        }

        //首页
        val homeFragment = HomeFragment()
        //文档库
        val docLibFragment = DocLibFragment()
        //我的
        val mineFragment = MineFragment()

        val fragments = listOf<BaseFragment>(homeFragment, docLibFragment, mineFragment)
        // The list order fixes the page indices used below: 0 home, 1 document library, 2 mine.
        vp_main.adapter = ViewPagerAdapter(supportFragmentManager, 0, fragments)
        vp_main.currentItem = 0
        rb_tab_center.paint.isFakeBoldText = true
        // Maps rb_tab_left to page 0, rb_tab_center to 1 and rb_tab_right to 2, bolding only the
        // checked button's text.
        rg_tab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_tab_center -> {
                    rb_tab_center.paint.isFakeBoldText = true
                    rb_tab_left.paint.isFakeBoldText = false
                    rb_tab_right.paint.isFakeBoldText = false
                    vp_main.setCurrentItem(1, true)
                }
                R.id.rb_tab_left -> {
                    rb_tab_left.paint.isFakeBoldText = true
                    rb_tab_right.paint.isFakeBoldText = false
                    rb_tab_center.paint.isFakeBoldText = false
                    vp_main.setCurrentItem(0, true)
                }
                R.id.rb_tab_right -> {
                    rb_tab_right.paint.isFakeBoldText = true
                    rb_tab_center.paint.isFakeBoldText = false
                    rb_tab_left.paint.isFakeBoldText = false
                    vp_main.setCurrentItem(2, true)
                }
            }

        }
        vp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

                // A swipe checks the radio button at the same child index as the page, which runs
                // the listener above and resets the bolding; this relies on the group's child
                // order matching the page order.
                rg_tab.check(rg_tab.getChildAt(position).id)
            }

        })

    }

    override fun onViewClick(view: View?) {

    }

    private fun getVersion() {
        HttpsManager.getVersion(object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                val versionModel = resultObj as VersionModel
                // A non-null down_url counts as an available update, and its update_content and
                // URL fill the dialog.
                if (versionModel.info.down_url != null) {
                    showVersionDialog(versionModel.info)
                }
            }

            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString())
            }

        })
    }

    private fun showVersionDialog(infoBean: VersionBean) {
        val versionDialog = VersionDialog(this)
        versionDialog.setContent(infoBean.update_content,infoBean.down_url)
        versionDialog.show()
    }

    private fun exitApp() {
        val currentTime = System.currentTimeMillis()
        // Example: presses at 10000 and 11500 ms differ by 1500, under 2000, so the second one
        // exits; a press at 12500 would toast again and reset the timer.
        if (currentTime - lastBackTime >= 2000) {
            Tools.showToast("再按一次返回键退出")
            lastBackTime = currentTime
        } else {
            // Before every tracked activity is closed, today's date is saved to lastTime as
            // yyyy-MM-dd.
            val format = SimpleDateFormat("yyyy-MM-dd")
            SharedPreferencesUtils.lastTime = format.format(Date())
            ActivityManager.removeAllActivity()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed, so the default finish never runs and leaving goes only through
        // exitApp.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp()
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so the bus no longer delivers events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it touches views; only id 1 switches, to the page and radio
     * button at event.index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeCurrentFragment(event: MessageEvent) {
        if (event.id == 1) {
            rg_tab.check(rg_tab.getChildAt(event.index).id)
            vp_main.setCurrentItem(event.index, true)
        }
    }
}
