/*
 * Drives MainActivity against the test server. On start it offers an update when the server
 * reports a newer version_id and checks the stored login again. It keeps the tab buttons and the
 * pager in step, and finishes only on a second press of back. A second test shows that a token the
 * server no longer holds logs the user out, with the server's message as a toast.
 */
package com.braverix.speechtotext.ui

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    @Test
    fun tabsFollowSwipesUpdateDownloadsLoginCheckedAndDoubleBackExits() {
        loggedIn("13800138001")
        // Cleared by hand, so the wait below can pass only once the app's own login check sets it
        // again.
        SharedPreferencesUtils.isLogined = false
        // Raised only while the activity opens, so the update dialog appears. finally restores
        // 100, which later requests and the download then see.
        server.data().version.version_id = 101
        val main = try {
            open(MainActivity::class.java).also { waitFor(what = "update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true } }
        } finally { server.data().version.version_id = 100 }
        waitFor(what = "login check") { SharedPreferencesUtils.isLogined }

        val dialog = ShadowDialog.getLatestDialog()
        val install = dialog.findViewById<Button>(R.id.btn_version_install)
        assertEquals("立即更新", install.text.toString())
        install.performClick()
        // The download counts as done once the button reads 100% and the progress bar is hidden
        // again.
        waitFor(what = "download") { install.text.toString() == "正在更新100%" && dialog.findViewById<View>(R.id.pb_process).visibility == View.INVISIBLE }
        // The downloaded file must open as a zip containing version.txt, not merely exist.
        assertNotNull(ZipFile(File(FileUtils.getPATH(), "speechtotext.apk")).use { it.getEntry("version.txt") })

        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        val tabs = main.findViewById<RadioGroup>(R.id.rg_tab)
        // The right tab must select page 2, and moving the pager to page 1 must check the center
        // tab, covering both directions of the link.
        main.findViewById<RadioButton>(R.id.rb_tab_right).performClick()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(R.id.rb_tab_center, tabs.checkedRadioButtonId)

        // Emptied so the final check can only pass if exiting wrote today's date in yyyy-MM-dd.
        SharedPreferencesUtils.lastTime = ""
        // The first back press only shows a toast and keeps the activity; the second, right after,
        // finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(main.isFinishing)
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), SharedPreferencesUtils.lastTime)
    }

    @Test
    fun staleTokenIsLoggedOutWithServerMessage() {
        val user = loggedIn("13800138002")
        // Replaces the user's token on the server, so the token the app stored no longer matches.
        server.users()[user.id]!!.token = "stale"
        open(MainActivity::class.java)
        waitFor(what = "login refused") { !SharedPreferencesUtils.isLogined }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }
}
