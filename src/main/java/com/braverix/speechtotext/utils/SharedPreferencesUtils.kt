package com.braverix.speechtotext.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.braverix.speechtotext.ui.MyApplication
import com.braverix.speechtotext.ui.model.UserBean

object SharedPreferencesUtils {

    /**
     * Built the first time this object is touched, so MyApplication.instance() must already be
     * available; the property delegates below store into these default preferences.
     */
    var preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance())

    /**
     * 上次登录时间
     */
    var lastTime: String by SharedPreferenceDelegates.string()

    /**
     * 是否是首次登录
     */
    var isFirstLogin by SharedPreferenceDelegates.boolean(true)

    /**
     * 登录状态
     */
    var isLogined: Boolean by SharedPreferenceDelegates.boolean()

    /**
     * 用户个人信息
     */
    @JvmStatic
    var userBean: UserBean by SharedPreferenceDelegates.serialize()

    /**
     * 是否加图层
     */
    @JvmStatic
    var hasLayer: Boolean by SharedPreferenceDelegates.boolean()

    /**
     * 首页提示
     */
    @JvmStatic
    var hasShow: Boolean by SharedPreferenceDelegates.boolean()

}
