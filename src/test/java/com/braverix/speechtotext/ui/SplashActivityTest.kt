/*
 * Checks how SplashActivity leaves. On a first run it asks the server at start, then shows a
 * consent dialog whose confirm starts MainActivity and finishes the splash. The consent dialog
 * still appears when the ad space config is missing. A splash destroyed during its countdown must
 * start nothing afterwards.
 */
package com.braverix.speechtotext.ui

import android.os.Looper
import android.view.View
import android.widget.Button
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashActivityTest : AppTest() {
    @Test
    fun firstRunShowsServerSplashThenConsentThenMain() {
        val splash = open(SplashActivity::class.java)
        waitFor(what = "consent dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(server.stats()["appStart"]!!.get() >= 1)
        val confirm = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_confirm)
        assertEquals("同意并继续", confirm.text.toString())
        confirm.performClick()
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedAdConfigStillLeavesAndDestroyedCountdownOpensNothing() {
        // Removing ad space "7" makes the ad config lookup fail; finally puts it back for the next
        // test.
        val space = server.data().ads.remove("7")!!
        try {
            open(SplashActivity::class.java)
            waitFor(what = "consent dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        } finally {
            server.data().ads["7"] = space
        }

        // Marks this as a later run, so the splash shows its countdown and skip button instead of
        // the consent dialog.
        SharedPreferencesUtils.isFirstLogin = false
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor(what = "countdown") { controller.get().findViewById<View>(R.id.btn_skip).visibility == View.VISIBLE }
        controller.pause().stop().destroy()
        // Runs six seconds of main-looper time after destroy. Any activity the countdown would
        // still have launched would then show up in started().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(started())
    }
}
