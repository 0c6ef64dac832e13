/*
 * Reads screen size and density from the application's WindowManager and Resources, and converts
 * values between dp, sp and pixels. Each call fetches fresh metrics, so results follow the current
 * display. When no metrics are obtained, size falls back to 0 and density to 0. Every conversion
 * rounds to the nearest integer by adding 0.5 before truncating.
 */
package com.braverix.speechtotext.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.braverix.speechtotext.ui.MyApplication

/***
 * 屏幕的宽高信息
 **/
object ScreenUtils {

    /**
     * Evaluated once, when ScreenUtils is first accessed.
     */
    private val instance  = MyApplication.instance()

    /**
     * Fills a new DisplayMetrics from the default display on each call.
     */
    private fun getDisplayMetrics(): DisplayMetrics? {
        val wm =
            instance.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var displayMetrics: DisplayMetrics? = null
        if (null != wm) {
            displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
        }
        return displayMetrics
    }

    @JvmStatic
    fun getScreenWidth(): Int {
        val displayMetrics = getDisplayMetrics()
        return displayMetrics?.widthPixels ?: 0
    }

    @JvmStatic
    fun getScreenHeight(): Int {
        val displayMetrics = getDisplayMetrics()
        return displayMetrics?.heightPixels ?: 0
    }

    /**
     * dp转px
     */
    @JvmStatic
    fun dp2px(dpValue: Int): Int {
        val displayMetrics = getDisplayMetrics()
        // With density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so the result is 28px.
        return (dpValue * (displayMetrics?.density ?: 0f) + 0.5f).toInt()
    }

    /**
     * px转dp
     */
    @JvmStatic
    fun px2dp(pxValue: Int): Int {
        val displayMetrics = getDisplayMetrics()
        // With density 2.75, 28px gives about 10.18 + 0.5, which truncates to 10dp.
        return (pxValue / (displayMetrics?.density ?: 0f) + 0.5f).toInt()
    }

    @JvmStatic
    fun sp2px(spValue: Float): Int {
        val resources = instance.resources
        // scaledDensity includes the user's font scale; at 3.0, 14sp gives 42.5, which truncates
        // to 42px.
        return (spValue * resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }

    @JvmStatic
    fun px2sp(pxValue: Float): Int {
        val resources = instance.resources
        return (pxValue / resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }
}
