/*
 * Base for the app's screens. onCreate asks for permissions when needed, sets the subclass layout,
 * runs initData before init, and registers the activity with ActivityManager; onDestroy removes it
 * again. Clicks from views wired with initViewsWithClick reach onViewClick only when
 * Tools.isFastClick is false. showLoading, updateLoading and dimissLoading share one lazily
 * created LoadingDialog, and MobclickAgent is told of each resume and pause.
 */
package com.braverix.speechtotext.ui.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.dialog.LoadingDialog
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.Tools
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Request code passed with every permission request from this class.
     */
    private val REQUEST_CODE = 1024

    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_NETWORK_STATE,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made only when both external storage permissions are denied; if
            // either one is granted, nothing is asked, and the camera, audio and network entries
            // are requested only together with them.
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(
                    permissions[1]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermission()
            }
        }
        // The layout must be set before initData and init, since subclasses look up views there.
        setContentView(getLayoutResId())
        initData()
        init()
        ActivityManager.addActivity(this)
    }

    /**
     * Overrides should call super to keep the status bar and navigation bar styling.
     */
    open fun init() {
        initImmersionBar()
    }

    private fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.color_black)
            .init()
    }

    /**
     * 获取布局ID
     */
    abstract fun getLayoutResId(): Int

    /**
     * 数据初始化
     */
    abstract fun initData()

    /**
     * 控件点击事件触发
     */
    abstract fun onViewClick(view: View?)

    private var mLoadingDialog: LoadingDialog? = null

    fun showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        // The same dialog instance is reused for every later call.
        mLoadingDialog!!.show()
    }

    fun dimissLoading() {
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
    }

    fun updateLoading(process: Int) {
        // Does nothing until showLoading has created the dialog.
        mLoadingDialog?.setProcess(process)
    }

    private fun requestPermission() {
        requestPermission(permissions)
    }

    open fun requestPermission(permissions: Array<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE)
        }
    }

    protected fun <T : View> getView(viewId: Int): T {
        // The cast is unchecked: a wrong T throws ClassCastException at the caller, and an unknown
        // id gives null, which throws once used as a non-null T.
        return findViewById<View>(viewId) as T
    }

    open fun initViewsWithClick(vararg viewIds: Int) {
        for (viewId: Int in viewIds) {
            getView<View>(viewId).setOnClickListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
    }

    override fun onResume() {
        super.onResume()
        //友盟统计
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onClick(v: View?) {
        // Clicks are forwarded only when Tools.isFastClick is false.
        if (!Tools.isFastClick) {
            onViewClick(v)
        }
    }

}
