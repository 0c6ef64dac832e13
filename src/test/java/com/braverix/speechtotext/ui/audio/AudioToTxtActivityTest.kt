/*
 * Runs AudioToTxtActivity's transcribe button against the test server. A spoken wav is uploaded
 * and recognised, and the result opens TransSuccActivity. Too little remaining time leads to a
 * tips dialog and the purchase page without creating a task. A failed upload or a failed poll
 * closes the loading dialog with a toast. openFor builds the AudioBean from the real file, so its
 * duration and size match what the screen reads.
 */
package com.braverix.speechtotext.ui.audio

import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.dialog.LoadingDialog
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.model.AudioBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class AudioToTxtActivityTest : AppTest() {
    /**
     * ffprobe gives seconds and the bean stores milliseconds, so a 2.5 s file gets a duration of
     * 2500.
     */
    private fun openFor(f: File) = open(AudioToTxtActivity::class.java, Intent().putExtra("audioBean", AudioBean().apply {
        id = 1L; title = f.nameWithoutExtension; displayName = f.name; path = f.path; duration = (probe(f) * 1000).toLong(); size = f.length()
    }))

    @Test
    fun uploadsSpokenWavAndOpensResultWithRecognisedText() {
        val user = loggedIn("13900000701")
        val wav = spoken("hello.wav", "hello world. this is a test.")
        tap(openFor(wav).findViewById(R.id.btn_audtototxt_trans))
        var next: Intent? = null
        // A much longer wait than the others, as upload, recognition and polling must all finish
        // first.
        waitFor(90000, "result screen") { started()?.also { next = it } != null }
        assertEquals(TransSuccActivity::class.java.name, next!!.component!!.className)
        // The server's only task for this user holds the recognised text; single fails if there
        // are none or several.
        val recognised = server.tasks().values.single { it.userId == user.id }.result
        assertTrue(recognised, recognised.contains("world"))
        // Opening the result screen with the intent it was given must show exactly the server's
        // text.
        val shown = open(TransSuccActivity::class.java, next!!).findViewById<TextView>(R.id.tv_trans_content).text.toString()
        assertEquals(recognised, shown)
        assertTrue((next!!.getSerializableExtra("audioBean") as AudioBean).isToTxt)
    }

    @Test
    fun tooLittleTimeLeftOpensTipsThenPurchasePage() {
        val user = loggedIn("13900000702")
        // Sets the user's vip_times to 4 against a 5 s file, which the screen refuses as too
        // little time.
        server.users()[user.id]!!.vip_times = 4
        val tasks = server.tasks().size
        tap(openFor(onPhone("long.wav", "sine=duration=5")).findViewById(R.id.btn_audtototxt_trans))
        waitFor(what = "tips dialog") { ShadowDialog.getLatestDialog() is TipsDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("可用时长不足", ShadowToast.getTextOfLatestToast())
        assertEquals("您当前可用时长不足！", dialog.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        dialog.findViewById<TextView>(R.id.btn_dialog_right).performClick()
        val web = started()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The purchase URL must carry this user's id as a query parameter with another parameter
        // after it.
        assertTrue(web.getStringExtra("url")!!.contains("/word/purchase?") && web.getStringExtra("url")!!.contains("user_id=${user.id}&"))
        assertFalse(dialog.isShowing)
        // No task was added on the server, so the time check happens before any upload.
        assertEquals(tasks, server.tasks().size)
    }

    @Test
    fun failedUploadClosesTheLoadingViewAndSaysSo() {
        loggedIn("13900000703")
        val wav = spoken("gone.wav", "hello world")
        val screen = openFor(wav)
        wav.delete() // gone after the screen opened: the upload can't send it
        tap(screen.findViewById(R.id.btn_audtototxt_trans))
        waitFor(what = "upload failure") { ShadowToast.getTextOfLatestToast() == "上传失败" }
        // The loading dialog, the latest one shown, must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun failedPollClosesTheLoadingViewAndSaysSo() {
        loggedIn("13900000704")
        tap(openFor(spoken("poll.wav", "hello world. this is a test.")).findViewById(R.id.btn_audtototxt_trans))
        // Progress 40 on the loading dialog marks the first poll's answer. Going offline only
        // after that makes the failure land on a poll rather than on the upload.
        waitFor(what = "first poll") { (ShadowDialog.getLatestDialog() as? LoadingDialog)?.findViewById<ProgressBar>(R.id.progress_bar)?.progress == 40 }
        offline { // the next poll, 8 s on, finds no network
            waitFor(what = "poll failure") { ShadowToast.getTextOfLatestToast() == "转化失败" }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
