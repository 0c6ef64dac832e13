/*
 * Tests SettingsActivity. Clearing the cache must empty the cache dir, the recording folder and
 * the audio table. Logging out only drops the local user. Deleting the account removes it on the
 * server, which later login checks confirm by refusing it.
 */
package com.braverix.speechtotext.ui.mine

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.model.LoginModel
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsActivityTest : AppTest() {
    /**
     * This confirms whichever dialog was shown last by pressing its right-hand button.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_right).performClick()

    @Test
    fun cacheSizeShownAndCleanEmptiesCacheFilesAndRecords() {
        // 1,536 bytes is 1536 / 1024 = 1.5 KB, which matches the "1.50KB" label.
        File(app.cacheDir, "c.bin").writeBytes(ByteArray(1536))
        val record = File(FileUtils.mkDir(FileUtils.getRECORD()), "r.wav").apply { writeBytes(ByteArray(10)) }
        DBManager.getInstance(app).insertAudio(AudioBean().apply { title = "r"; path = record.path })
        val settings = open(SettingsActivity::class.java)
        val size = settings.findViewById<TextView>(R.id.tv_settings_cacheSize)
        assertEquals("1.50KB", size.text.toString())
        tap(settings.findViewById<View>(R.id.ll_settings_cleanCache))
        assertEquals("0B", size.text.toString())
        assertFalse(record.exists())
        assertTrue(DBManager.getInstance(app).queryAudioList().isEmpty())
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logOutIsLocalThenDeletedAccountIsRefused() {
        val first = loggedIn("13600136000")
        var settings = open(SettingsActivity::class.java)
        tap(settings.findViewById<View>(R.id.btn_settings_exitLogin))
        confirm()
        assertTrue(settings.isFinishing)
        assertNull(SharedPreferencesUtils.userBean)
        // The account still exists on the server, so logging out made no server call to delete it.
        assertTrue(server.users().containsKey(first.id))

        val user = loggedIn("13600136000")
        settings = open(SettingsActivity::class.java)
        tap(settings.findViewById<View>(R.id.ll_settings_delAccount))
        confirm()
        waitFor(what = "account deleted") { settings.isFinishing }
        assertNull(SharedPreferencesUtils.userBean)
        var reply: LoginModel? = null
        // The deleted user's old id and token are checked directly through HttpsManager. A 500
        // reply with the account-gone message shows the server refused them.
        HttpsManager.checkLogin(user.id, user.token, listener { reply = it as LoginModel })
        waitFor(what = "check") { reply != null }
        assertEquals(500, reply!!.code)
        assertEquals("账号不存在或已注销", reply!!.msg)
    }
}
