/*
 * Shows the About screen, with a title, a fixed version label and a back button that finishes the
 * activity. Two rows each open WebActivity, passing a page address in a Bundle. Clicks reach
 * onViewClick only for the ids that init registers through initViewsWithClick.
 */
package com.braverix.speechtotext.ui.mine

import android.os.Bundle
import android.view.View

import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.ToolUtils

import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_about;
    }

    override fun init() {
        super.init()
        // ToolUtils.initActivity adjusts the root layout only when ToolUtils.isNavigationBarShow
        // reports a navigation bar.
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(constraintLayout)
        }
        tv_title.text = resources.getString(R.string.txt_mine_about)
        tv_about_versionName.text = "版本信息：V1.0.0"
        initViewsWithClick(R.id.iv_back, R.id.ll_mine_agreement,R.id.ll_mine_privacy)
    }

    override fun initData() {
    }

    override fun onViewClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.ll_mine_agreement -> {
                // Each row builds its own Bundle and puts the page address under the key "url"
                // before handing it to ActivityManager.go2Activity.
                var bundle = Bundle()
                bundle.putString("url","http://m.app.example/mobile/word/xieyi.html")
                ActivityManager.go2Activity(this, WebActivity::class.java,bundle )
            }
            R.id.ll_mine_privacy -> {
                var bundle = Bundle()
                bundle.putString("url","http://m.app.example/mobile/word/yinsi.html")
                ActivityManager.go2Activity(this, WebActivity::class.java,bundle )
            }
        }
    }

}
