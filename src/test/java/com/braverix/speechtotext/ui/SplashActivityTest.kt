package com.braverix.speechtotext.ui

import android.widget.Button
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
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
}
