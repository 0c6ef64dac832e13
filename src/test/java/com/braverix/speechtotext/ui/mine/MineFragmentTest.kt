/*
 * Tests the account tab of MainActivity. It checks what is shown when logged out and when logged
 * in, the purchase page link, behaviour offline, and the VIP expiry reminder. Server-side user
 * fields are edited between refreshes to move the account across states. The purchase URL is
 * rebuilt here from the user id and an MD5 hex of the token, to compare with what the app starts.
 */
package com.braverix.speechtotext.ui.mine

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MainActivity
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.login.LoginActivity
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MineFragmentTest : AppTest() {
    /** The account tab's view in MainActivity, and a refresh that returns once the server's answer is shown. */
    private fun mine(): Pair<View, () -> Unit> {
        val main = open(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.rb_tab_right).performClick()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        val layout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The flag is set to true before calling onRefresh. Without that, the wait for it to turn
        // false could pass at once, before the server answers. requestsDone() runs first so that
        // earlier requests cannot settle during this wait.
        return fragment.requireView() to {
            requestsDone()
            layout.isRefreshing = true
            fragment.onRefresh()
            waitFor(what = "account check") { !layout.isRefreshing }
        }
    }

    /**
     * BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints only 31 hex
     * characters. padStart restores the 32 characters of a full MD5 hex.
     */
    private fun purchaseUrl(id: Int, token: String) = "https://m.app.example/word/purchase?appid=3&version_id=100&qd=xiaopi&user_id=$id&mdtk=" +
        BigInteger(1, MessageDigest.getInstance("MD5").digest(token.toByteArray())).toString(16).padStart(32, '0') + "&from_fun=0"

    @Test
    fun loggedOutThenFreeTimeDisplayAndTopUpOpensPurchasePage() {
        SharedPreferencesUtils.preferences.edit().clear().commit()
        val (view, refresh) = mine()
        val name = view.findViewById<TextView>(R.id.tv_mine_phone)
        val free = view.findViewById<TextView>(R.id.tv_mine_freeTimes)
        assertEquals("点击登录", name.text.toString())
        assertEquals(View.GONE, free.visibility)
        tap(view.findViewById<View>(R.id.btn_topup))
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)

        // A refresh is needed after logging in because the view was built while logged out.
        val user = loggedIn("13700137000")
        refresh()
        assertEquals("13700137000", name.text.toString())
        assertEquals("ID：${user.id}", view.findViewById<TextView>(R.id.tv_mine_userid).text.toString())
        assertEquals("剩余可用时长：00:05:00", free.text.toString())
        assertEquals("开通会员", view.findViewById<TextView>(R.id.btn_topup).text.toString())
        tap(view.findViewById<View>(R.id.btn_topup))
        val web = started()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(purchaseUrl(user.id, user.token), web.getStringExtra("url"))

        // With no network the refresh still ends, and the account shown stays.
        offline { refresh() }
        assertEquals("13700137000", name.text.toString())
    }

    @Test
    fun expiryReminderOnlyUnderTwelveHoursAndOnce() {
        SharedPreferencesUtils.preferences.edit().clear().commit()
        val user = loggedIn("13700137001")
        // vip_end_time is in seconds, so the dates below multiply by 1000. 50,000 s is about 13.9
        // hours, above the twelve-hour limit named by the test, so no reminder should appear yet.
        val end = System.currentTimeMillis() / 1000 + 50000
        server.users()[user.id]!!.apply { vip_remaining_time = 50000; vip_end_time = end }
        val (view, refresh) = mine()
        refresh()
        val tips = { ShadowDialog.getShownDialogs().filterIsInstance<TipsDialog>() }
        assertEquals("查看权益", view.findViewById<TextView>(R.id.btn_topup).text.toString())
        assertEquals(SimpleDateFormat("yyyy.MM.dd").format(Date(end * 1000)) + "到期",
            view.findViewById<TextView>(R.id.tv_topup_endtime).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_mine_freeTimes).visibility)
        assertTrue(tips().isEmpty())

        // One hour remaining, 3,600 s, is under twelve hours, so the next refresh should show
        // exactly one reminder dialog.
        server.users()[user.id]!!.vip_remaining_time = 3600
        refresh()
        val dialog = tips().single()
        assertEquals("您的会员套餐将于" + SimpleDateFormat("yyyy年MM月dd日HH时mm分").format(Date(end * 1000)) +
            "到期，为不影响您的正常使用，建议您及时续购套餐。", dialog.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        dialog.findViewById<Button>(R.id.btn_dialog_right).performClick()
        assertEquals(purchaseUrl(user.id, user.token), started()!!.getStringExtra("url"))
        // A further refresh must not add a second dialog, so the reminder is shown once.
        refresh()
        assertEquals(1, tips().size)
    }
}
