/*
 * Hands out the ad SDK's manager, fetched from TTAdSdk on each call.
 */
package com.braverix.speechtotext.utils

import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 穿山甲广告管理器，MyApplication 已完成初始化
 */
object TTAdManagerHolder {
    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
