package com.braverix.speechtotext.network

import com.braverix.speechtotext.network.cookie.SimpleCookieJar
import com.braverix.speechtotext.network.listener.DisponseDataHandle
import com.braverix.speechtotext.network.response.CommonJsonCallback
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One shared client; replies reach the listener through CommonJsonCallback on the main thread.
 */
object CommonOkHttpClient {
    private val mOkHttpClient: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(SimpleCookieJar())
        .build()

    fun post(request: Request, handle: DisponseDataHandle) {
        mOkHttpClient.newCall(request).enqueue(CommonJsonCallback(handle))
    }
}
