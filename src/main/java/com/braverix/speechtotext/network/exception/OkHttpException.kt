/*
 * Exception carrying a response code and a message object; reading msg throws if that message was
 * null.
 */
package com.braverix.speechtotext.network.exception

class OkHttpException(
    //响应码
    val code: Int, msg: Any?
) : Exception() {
    private val mMsg: Any?

    //响应信息
    val msg: Any
        get() = mMsg!!

    init {
        mMsg = msg
    }
}
