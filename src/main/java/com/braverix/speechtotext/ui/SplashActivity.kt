/*
 * Runs the splash screen: it asks the server for ad config 7 and, by the returned `show_type`,
 * goes straight on, loads a TTAd splash ad into `splash_container`, or shows a server image with a
 * five-second skip countdown. Every one of these paths ends in `gotoMain`. On first login,
 * `gotoMain` clears caches and stored audio and shows a consent dialog; otherwise it opens
 * MainActivity and finishes. `mTTAdNative` is created in `init` before the request is sent, and
 * `mTimer` is shared between `countDown`, the skip click and `onDestroy`. The back key is routed
 * into a press-twice-to-exit check.
 */
package com.braverix.speechtotext.ui

import android.app.Dialog
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.constraintlayout.widget.ConstraintLayout

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.dialog.PermissTipsDialog
import com.braverix.speechtotext.ui.model.AdModel
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.TTAdManagerHolder
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.utils.Tools
import com.braverix.speechtotext.utils.loadAdImage

import java.text.SimpleDateFormat
import java.util.Date

class SplashActivity : BaseActivity() {
    /**
     * Holds the time in ms of the last back press seen by `exitApp`. Starting at 0 means the first
     * press always lands in the toast branch.
     */
    private var lastBackTime: Long = 0
    val TAG: String = SplashActivity::class.java.getSimpleName()
    /**
     * 开屏广告加载超时时间
     */
    private val AD_TIME_OUT: Int = 5000
    private val mCodeId: String = "YOUR_SPLASH_CODE_ID"
    /**
     * Chooses which size call `loadSplashAd` puts on the AdSlot. Nothing here sets it to true, so
     * the image-size branch is the one taken.
     */
    private var mIsExpress = false //是否请求模板广告
    /**
     * Built in `init` and dereferenced with `!!` in `loadSplashAd`, so `init` must run before any
     * splash ad is requested.
     */
    private var mTTAdNative: TTAdNative? = null

    override fun getLayoutResId() = R.layout.activity_splash

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            // `splash_container` is adjusted by `ToolUtils` only when a navigation bar is showing.
            ToolUtils.initActivity(findViewById<ConstraintLayout>(R.id.splash_container))
        }
        // Created before `getAd` so that the ad loader already exists when the response selects
        // `show_type` 2.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
        getAd()
        // Registers `btn_skip` clicks, which arrive in `onViewClick`.
        initViewsWithClick(R.id.btn_skip)
    }

    private fun getAd() {
        HttpsManager.getAd(7, object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                // The result is cast to AdModel, so any other type throws `ClassCastException`.
                val adModel = resultObj as AdModel
                // Type 1 goes straight on, type 2 loads the SDK splash ad, and type 3 shows the
                // image of the first `ad_data` entry with a countdown. Any other value does
                // nothing and leaves the splash on screen.
                when (adModel.info.show_type) {
                    1 -> {
                        gotoMain()
                    }
                    2 -> {
                        loadSplashAd()
                    }
                    3 -> {
                        val imgView = findViewById<ImageView>(R.id.iv_splash)
                        // `get(0)` needs at least one entry; an empty list throws
                        // `IndexOutOfBoundsException`.
                        imgView.loadAdImage(adModel.info.ad_data.get(0).ad_img)
                        countDown()
                    }
                }
            }

            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString())
                // Without the ad config the app goes on to the main screen, as with show_type 1.
                gotoMain()
            }

        })

    }

    private var mTimer: CountDownTimer? = null
    private fun countDown() {
        findViewById<TextView>(R.id.btn_skip).visibility = View.VISIBLE
        // Runs for 5000 ms and ticks every 1000 ms. Integer division turns the remaining time into
        // whole seconds, e.g. 3200 / 1000 = 3 gives "跳过(3秒)".
        mTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.btn_skip).setText("跳过(" + millisUntilFinished / 1000 + "秒)")
            }

            override fun onFinish() {
                // When the countdown ends, the app moves on exactly as if skip had been pressed.
                gotoMain()
            }
        }.start()
    }

    override fun initData() {


    }


    override fun onDestroy() {
        // A countdown still running must not open the main screen after the splash is gone.
        mTimer?.cancel()
        super.onDestroy()
    }

    override fun onViewClick(v: View?) {
        // Only `btn_skip` is registered for clicks, so every click here means skip. It relies on
        // `mTimer` having been set by `countDown`.
        mTimer!!.cancel()
        gotoMain()
    }

    private fun showTipsDialog() {
        // The dialog cannot be dismissed by touching outside or by back. Refusing goes to
        // `exitApp`. Agreeing clears `isFirstLogin`, so the following `gotoMain` call takes the
        // MainActivity branch.
        with(PermissTipsDialog(this)) {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setFirstLoginData("温馨提示")
            setOnCancelListener(
                "不同意退出",
                object : PermissTipsDialog.IOnCancelListener {
                    override fun onClick(dialog: Dialog) {
                        exitApp()
                    }

                })
            setOnComfirmListener(
                "同意并继续",
                object : PermissTipsDialog.IOnComfirmListener {
                    override fun onClick(dialog: Dialog) {
                        SharedPreferencesUtils.isFirstLogin = false
                        dialog.dismiss()
                        gotoMain()
                    }
                })
            show()
        }
    }

    private fun exitApp() {
        val curTime = System.currentTimeMillis()
        // For example, with `lastBackTime` 0, a press at 10000 shows the toast and stores 10000. A
        // press at 11500 then gives 1500 < 2000, which saves the date and closes all activities.
        if (curTime - lastBackTime >= 2000) {
            Tools.showToast("再按一次退出应用")
            lastBackTime = curTime
        } else {
            val format = SimpleDateFormat("yyyy-MM-dd")
            // Today's date is stored as yyyy-MM-dd in `lastTime` before every activity is removed.
            SharedPreferencesUtils.lastTime = format.format(Date())
            ActivityManager.removeAllActivity()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back never finishes the splash directly. The key is consumed by returning true, and only
        // the double-press check can close the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 进入主页面
     */
    fun gotoMain() {
        // On first login, the internal cache, the custom cache under `FileUtils.PATH` and all
        // stored audio records are wiped, and the consent dialog is shown instead of leaving the
        // splash.
        if (SharedPreferencesUtils.isFirstLogin) {
            DataCleanManager.cleanInternalCache()
            DataCleanManager.cleanCustomCache(FileUtils.PATH)
            DBManager.getInstance(this).deleteAudioAll()
            showTipsDialog()
        } else {
            ActivityManager.go2Activity(this, MainActivity::class.java)
            // The splash is finished so that back from MainActivity does not return to it.
            finish()
        }

    }

    /**
     * 加载开屏广告
     */
    private fun loadSplashAd() {
        //创建开屏广告请求参数AdSlot
        val adSlot: AdSlot
        // Template (express) slots take the expected view size as floats, while image slots take
        // the accepted image size as ints. Both ask for 1080x1920.
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高
            adSlot = AdSlot.Builder()
                .setCodeId(mCodeId)
                .setExpressViewAcceptedSize(1080f, 1920f)
                .build()
        } else {
            adSlot = AdSlot.Builder()
                .setCodeId(mCodeId)
                .setImageAcceptedSize(1080, 1920)
                .build()
        }

        // The SDK calls these callbacks on the main thread. Error and timeout both show a toast
        // and then go on to the main screen.
        mTTAdNative!!.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                Log.d(TAG, message)
                Tools.showToast(message)
                gotoMain()
            }

            @MainThread
            override fun onTimeout() {
                Tools.showToast("开屏广告加载超时")
                gotoMain()
            }

            @MainThread
            override fun onSplashAdLoad(ad: TTSplashAd) {
                Log.d(TAG, "开屏广告请求成功")
                //获取SplashView
                val view = ad.splashView
                // The ad view is attached only when it exists, the container is present and the
                // activity is not finishing. In any other case the app goes straight on.
                if (view != null && findViewById<View>(R.id.splash_container) != null && !isFinishing()) {
                    // The container is emptied first so that only the ad view is shown in it.
                    findViewById<ConstraintLayout>(R.id.splash_container).removeAllViews()
                    //把SplashView添加到ViewGroup中
                    findViewById<ConstraintLayout>(R.id.splash_container).addView(view)
                } else {
                    gotoMain()
                }

                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        Log.d(TAG, "onAdClicked")
                        Tools.showToast("开屏广告点击")
                    }

                    override fun onAdShow(view: View, type: Int) {
                        Log.d(TAG, "onAdShow")
                        Tools.showToast("开屏广告展示")
                    }

                    // Skip and countdown end both continue to `gotoMain`, while clicks and shows
                    // only log and toast.
                    override fun onAdSkip() {
                        Log.d(TAG, "onAdSkip")
                        Tools.showToast("开屏广告跳过")
                        gotoMain()
                    }

                    override fun onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver")
                        Tools.showToast("开屏广告倒计时结束")
                        gotoMain()
                    }
                })

                //下载类广告
                if (ad.interactionType == 4) {
                    // `hasShow` limits the "下载中..." toast to the first progress callback. Pause,
                    // failure, finish and install toast every time they occur.
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        var hasShow =
                            false

                        override fun onIdle() {}

                        override fun onDownloadActive(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            if (!hasShow) {
                                Tools.showToast("下载中...")
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            Tools.showToast("下载暂停...")
                        }

                        override fun onDownloadFailed(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            Tools.showToast("下载失败...")
                        }

                        override fun onDownloadFinished(
                            totalBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            Tools.showToast("下载完成...")
                        }

                        override fun onInstalled(
                            fileName: String,
                            appName: String
                        ) {
                            Tools.showToast("安装完成...")
                        }
                    })
                }

            }
        }, AD_TIME_OUT)
    }

}
