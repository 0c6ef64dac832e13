/*
 * Checks AboutActivity's version label, and that the agreement and privacy rows each start
 * WebActivity with the matching page URL. It then opens WebActivity with that same intent and
 * confirms the WebView really loads the URL.
 */
package com.braverix.speechtotext.ui.mine

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AboutActivityTest : AppTest() {
    @Test
    fun versionTextAndAgreementPagesOpenInWebActivity() {
        val about = open(AboutActivity::class.java)
        assertEquals("版本信息：V1.0.0", about.findViewById<TextView>(R.id.tv_about_versionName).text.toString())
        for ((id, page) in listOf(R.id.ll_mine_agreement to "xieyi", R.id.ll_mine_privacy to "yinsi")) {
            tap(about.findViewById<View>(id))
            val intent = started()!!
            val url = "http://m.app.example/mobile/word/$page.html"
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(url, intent.getStringExtra("url"))
            // Opening WebActivity with the captured intent checks the receiving side of the same
            // extra.
            val web = open(WebActivity::class.java, intent)
            assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }
}
