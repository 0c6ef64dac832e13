/*
 * Tests LoginActivity against the test server: SMS-code send and its countdown, phone login, QQ
 * and WeChat sign-in, and refusals. Each successful path waits for the activity to finish and then
 * compares the user saved in SharedPreferencesUtils with the server's record. The refusal test
 * covers an empty phone, an unchecked agreement, a wrong code and a dropped network, checking
 * toasts and that nothing was stored.
 */
package com.braverix.speechtotext.ui.login

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {
    /**
     * This sets all three inputs in one call so each step states the full form, including whether
     * the agreement box is ticked.
     */
    private fun LoginActivity.fill(phone: String, code: String, agreed: Boolean) {
        findViewById<EditText>(R.id.edt_login_username).setText(phone)
        findViewById<EditText>(R.id.edt_login_code).setText(code)
        findViewById<CheckBox>(R.id.cb_login_checked).isChecked = agreed
    }

    @Test
    fun smsCodeCountsDownAndPhoneLoginStoresUser() {
        // Clearing preferences first means any stored user can only come from this login.
        SharedPreferencesUtils.preferences.edit().clear().commit()
        val login = open(LoginActivity::class.java)
        val phone = "13900139000"
        login.fill(phone, "", true)
        val send = login.findViewById<TextView>(R.id.tv_login_getsmscode)
        tap(send)
        waitFor(what = "countdown") { !send.isEnabled }
        // The label may read 60 or 59 seconds depending on whether a tick has already run when the
        // check happens.
        assertTrue(send.text.matches(Regex("已发送（(60|59)S）")))
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // At 58 seconds the countdown is not over, so the button stays disabled. Two more seconds
        // end it, and the original label and enabled state return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        assertFalse(send.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("获取验证码", send.text.toString())
        assertTrue(send.isEnabled)

        // The code is read from the server's record of codes sent for this phone, so it is the
        // valid one.
        login.fill(phone, server.smsCodes()[phone]!!, true)
        tap(login.findViewById<View>(R.id.btn_login))
        waitFor(what = "login") { login.isFinishing }
        val user = SharedPreferencesUtils.userBean
        assertTrue(SharedPreferencesUtils.isLogined)
        assertEquals(phone, user.username)
        assertEquals(user.token, server.users()[user.id]!!.token)
    }

    @Test
    fun qqAndWeChatSignInReachServerAndStoreUser() {
        // Each provider is paired with the loginType the client and server are both expected to
        // store: 2 for QQ and 3 for WeChat.
        for ((id, type) in listOf(R.id.tv_login_qq to 2, R.id.tv_login_wx to 3)) {
            val login = open(LoginActivity::class.java)
            login.findViewById<CheckBox>(R.id.cb_login_checked).isChecked = true
            tap(login.findViewById<View>(id))
            waitFor(what = "sign-in $type") { login.isFinishing }
            val user = SharedPreferencesUtils.userBean
            val onServer = server.users()[user.id]!!
            assertEquals(type, user.loginType)
            assertEquals(type, onServer.loginType)
            assertEquals(onServer.username, user.username)
            assertTrue(user.name.startsWith(if (type == 2) "QQ_" else "WEIXIN_"))
        }
    }

    @Test
    fun wrongCodeEmptyPhoneAndUncheckedAgreementAreRefused() {
        SharedPreferencesUtils.preferences.edit().clear().commit()
        val login = open(LoginActivity::class.java)
        val send = login.findViewById<View>(R.id.tv_login_getsmscode)
        val button = login.findViewById<View>(R.id.btn_login)
        tap(send)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(button.isEnabled)

        // The user count is taken before the refused attempts so that the test can prove none of
        // them created an account.
        val users = server.users().size
        login.fill("13900139001", "123456", false)
        tap(button)
        assertEquals("请阅读并同意《用户协议》和《隐私协议》", ShadowToast.getTextOfLatestToast())
        // The toast is reset so that the WeChat check sees a toast raised by its own tap, not the
        // one left from the login button.
        ShadowToast.reset()
        tap(login.findViewById<View>(R.id.tv_login_wx))
        assertEquals("请阅读并同意《用户协议》和《隐私协议》", ShadowToast.getTextOfLatestToast())

        tap(send)
        waitFor(what = "sms code") { server.smsCodes()["13900139001"] != null }
        // Adding one modulo a million and zero-padding to six digits always gives a different
        // six-digit code: "012345" becomes "012346", and "999999" wraps to "000000".
        val wrong = String.format("%06d", (server.smsCodes()["13900139001"]!!.toInt() + 1) % 1000000)
        login.fill("13900139001", wrong, true)
        tap(button)
        waitFor(what = "refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertFalse(login.isFinishing)
        assertNull(SharedPreferencesUtils.userBean)
        assertEquals(users, server.users().size)

        // With the network down, the send fails, and the toast shows the exception, whose class
        // name starts with java.net.
        offline {
            tap(send)
            waitFor(what = "network error") { ShadowToast.getTextOfLatestToast().startsWith("java.net.") }
        }
    }
}
