/*
 * Exercises the app's HTTP layer against the test server. HttpsManager.sendSms must travel over
 * HTTPS and come back parsed as a SendsmsModel. CommonOkHttpClient with DisponseDataHandle must
 * report each kind of failure through onFailure with its own code. Replies arrive asynchronously,
 * so every check waits on the listener's effect with waitFor.
 */
package com.braverix.speechtotext.network

import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.network.exception.OkHttpException
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.DisponseDataHandle
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.network.request.CommonRequest
import com.braverix.speechtotext.network.request.RequestParams
import com.braverix.speechtotext.ui.model.LoginModel
import com.braverix.speechtotext.ui.model.SendsmsModel
import java.io.IOException
import java.net.ServerSocket
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpsManagerTest : AppTest() {
    /**
     * info is a nullable String, so a JSON object in that field cannot be mapped and parsing is
     * forced to fail.
     */
    class Strict(val code: Int, val msg: String, val info: String?)

    @Test
    fun sealedRequestReachesServerAndSealedReplyIsOpened() {
        var reply: SendsmsModel? = null
        requestsDone()
        /**
         * Reads the HTTPS request counter before the call, with 0 when no counter exists yet; the
         * last assertion expects exactly one more.
         */
        val tls = server.stats()["https"]?.get() ?: 0
        HttpsManager.sendSms("13500135000", listener { reply = it as SendsmsModel })
        waitFor(what = "reply") { reply != null }
        /**
         * The server must have stored a code for this number, showing the request arrived in
         * readable form.
         */
        assertNotNull(server.smsCodes()["13500135000"])
        assertEquals(200, reply!!.code)
        assertEquals("验证码已发送", reply!!.msg)
        assertEquals(tls + 1, server.stats()["https"]!!.get())
    }

    @Test
    fun unparsableReplyAndNetworkFailureReachOnFailure() {
        val failures = ArrayList<OkHttpException>()
        val sink = object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) = throw AssertionError("unexpected $resultObj")
            override fun onFailure(reasonObj: Any?) { failures += reasonObj as OkHttpException }
        }
        // The server's info {"qq":...} is an object, which Strict can't take as a string.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(HttpsManager.HttpConstants.GET_KEFUQQ_URL, RequestParams()),
            DisponseDataHandle(sink, Strict::class.java))
        waitFor(what = "json error") { failures.size == 1 }
        // Code -2 marks a reply that was received but could not be mapped to the given class. Its
        // msg of "success" shows that even a successful reply fails when its shape doesn't fit.
        assertEquals(-2, failures[0].code)
        assertEquals("success", failures[0].msg)

        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so the connection is refused.
        val closed = ServerSocket(0).use { it.localPort }
        CommonOkHttpClient.post(Request.Builder().url("http://127.0.0.1:$closed/api/login").build(), DisponseDataHandle(sink, LoginModel::class.java))
        waitFor(what = "network error") { failures.size == 2 }
        // Code -1 marks a network failure, and the IOException itself is carried as msg.
        assertEquals(-1, failures[1].code)
        assertTrue(failures[1].msg is IOException)

        // An HTML page where JSON is expected.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(HttpsManager.HttpConstants.USER_AGREEMENT_URL, RequestParams()),
            DisponseDataHandle(sink, LoginModel::class.java))
        waitFor(what = "other error") { failures.size == 3 }
        // Code -3 covers a body that is not JSON at all, kept apart from the -2 mapping failure.
        assertEquals(-3, failures[2].code)
    }
}
