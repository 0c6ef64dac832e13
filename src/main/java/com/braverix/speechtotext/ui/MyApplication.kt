/*
 * Sets up process-wide services when the application starts: it first stores itself in the
 * companion `instance`, then configures analytics and social sharing, the TTAd ad SDK and the
 * global SmartRefreshLayout header and footer builders. After that it reports an app-start event
 * to the server, but only when `TimeUtils.isTodayFirstLogin()` returns true. The assignment has to
 * stay first, because later code, including the refresh header builder, reads the application back
 * through `instance()`.
 */
package com.braverix.speechtotext.ui

import android.app.Application
import android.util.Log

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.braverix.speechtotext.R
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.utils.TimeUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import kotlin.properties.Delegates

class MyApplication : Application(){
    companion object{
        /**
         * `Delegates.notNull` makes any read before `onCreate` assigns it throw
         * `IllegalStateException`. The private setter leaves this class as the only writer.
         */
        var instance: MyApplication by Delegates.notNull()
            private set
        fun instance()=instance
    }
    override fun onCreate() {
        super.onCreate()
        // This is assigned before the init calls below, so anything they start can already reach
        // the application through `instance()`.
        instance = this
        initUM()
        initTTAd()
        initSmartFresh()
       // The start report is sent only when `TimeUtils` says this is today's first login.
       // Otherwise no request is made on this launch.
       if(TimeUtils.isTodayFirstLogin()){
           appStartStates()
       }
    }
    private fun initTTAd(){
        // Any permissions the ad SDK needs are requested first. `TTAdSdk.init` is then configured
        // with this application context and the app name taken from resources.
        val mManager = TTAdSdk.getAdManager()
        //穿山甲sdk配置初始化
        mManager.requestPermissionIfNecessary(this)
        TTAdSdk.init(
            this,
            TTAdConfig.Builder()
                .appId("YOUR_TTAD_APP_ID")
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(resources.getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(
                    4,
                    3
                ) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .build()
        )
    }

    private fun initUM() {
       UMConfigure.init(this@MyApplication, 1,"")
       // AUTO page collection mode records page views without manual start and end calls in each
       // screen.
       MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
    }

    private fun appStartStates() {
        // Both outcomes are only logged under the tag "TAG". A failed report is not retried here.
        HttpsManager.appStartStates(object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                Log.i("TAG", resultObj.toString())
            }

            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString())
            }
        })
    }

    /**
     * 初始化刷新控件
     */
    private fun initSmartFresh() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setHeaderHeight(50f)
            // SmartRefreshLayout calls this lambda whenever a layout needs a default header. It
            // sets a height of 50 and a white primary colour, then returns a ClassicsHeader.
            layout.setPrimaryColorsId(R.color.white)
            ClassicsHeader(context).apply {
                // The creator is registered globally rather than tied to one screen, so the
                // drawable is loaded through the application's resources.
                setArrowDrawable(instance().resources.getDrawable(R.mipmap.icon_arrow))
                setTextSizeTitle(14f)
            }
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            //指定为经典Footer
            ClassicsFooter(context).setDrawableSize(20f)
        }

    }
}
