/*
 * Shares a web page through the share SDK's ShareAction. Every outcome is reported as a toast by
 * one shared listener.
 */
package com.braverix.speechtotext.utils

import android.app.Activity
import android.text.TextUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * 友盟分享
 */
object ShareUtils {
    /**
     * One listener object serves every share. onStart does nothing; result, error and cancel each
     * show a toast, the error toast adding the throwable's message.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {}

        override fun onResult(platform: SHARE_MEDIA?) {
            Tools.showToast("分享成功")
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            Tools.showToast("分享失败：" + t?.message)
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            Tools.showToast("分享取消")
        }
    }

    /**
     * 分享网页链接，imageUrl 为空时用 imageID 作缩略图
     */
    fun shareWeb(activity: Activity, webUrl: String, title: String, description: String, imageUrl: String, imageID: Int, platform: SHARE_MEDIA) {
        val web = UMWeb(webUrl)
        web.setTitle(title)
        web.setDescription(description)
        // When imageUrl is empty per TextUtils.isEmpty, the drawable resource imageID is the
        // thumbnail; otherwise the image comes from the URL.
        web.setThumb(if (TextUtils.isEmpty(imageUrl)) UMImage(activity, imageID) else UMImage(activity, imageUrl))
        ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(shareListener).share()
    }
}
