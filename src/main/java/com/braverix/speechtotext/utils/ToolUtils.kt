package com.braverix.speechtotext.utils

import android.app.Activity
import android.graphics.Point
import android.view.View

object ToolUtils {

    /**
     * True when the screen has an on-screen navigation bar: the display's usable size is smaller
     * than its real size.
     */
    fun isNavigationBarShow(activity: Activity): Boolean {
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        val realSize = Point()
        display.getSize(size)
        display.getRealSize(realSize)
        return realSize.y != size.y || realSize.x != size.x
    }

    /**
     * Adds the navigation bar's height to the view's bottom padding, so its content stays above
     * the bar.
     */
    fun initActivity(view: View) {
        val resources = view.resources
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom + height)
    }
}
