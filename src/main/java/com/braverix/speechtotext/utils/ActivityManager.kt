package com.braverix.speechtotext.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.braverix.speechtotext.ui.MyApplication

/**
 * Keeps the open activities (BaseActivity registers each one) and starts screens and outside apps.
 */
object ActivityManager {
    private val activityStack = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * Finishes every registered activity, which ends the app's visible screens.
     */
    fun removeAllActivity() {
        for (activity in ArrayList(activityStack)) {
            activity.finish()
        }
        activityStack.clear()
    }

    fun go2Activity(context: Context?, clazz: Class<*>) {
        context!!.startActivity(Intent(context, clazz))
    }

    fun go2Activity(context: Context?, clazz: Class<*>, bundle: Bundle?) {
        val intent = Intent(context, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context!!.startActivity(intent)
    }

    fun go2Activity(activity: Activity?, clazz: Class<*>, requestCode: Int) {
        activity!!.startActivityForResult(Intent(activity, clazz), requestCode)
    }

    /**
     * Opens the app's page in a market app; an empty marketPkg lets the system choose the market.
     */
    fun launchAppDetail(appPkg: String, marketPkg: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPkg"))
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg)
        }
        startOutside(intent, "未找到应用市场")
    }

    /**
     * Opens a QQ chat with the given number.
     */
    fun go2QQ(qq: Long) {
        startOutside(Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=$qq")), "请先安装QQ")
    }

    private fun startOutside(intent: Intent, missing: String) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            MyApplication.instance().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Tools.showToast(missing)
        }
    }
}
