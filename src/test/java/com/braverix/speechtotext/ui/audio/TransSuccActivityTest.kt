/*
 * Walks TransSuccActivity through one session on a 30 s tone that already has text. It covers
 * playback with the play button, the forward and backward steps and the seek bar. It covers
 * renaming through the title field, which moves both the file and its database row, then copying
 * and sharing the text. Last come the cut and format tools, which must receive the renamed bean.
 * Destroying the screen must end every tick timer it started.
 */
package com.braverix.speechtotext.ui.audio

import android.content.ClipboardManager
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.ui.dialog.ShareDialog
import com.braverix.speechtotext.ui.model.AudioBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class TransSuccActivityTest : AppTest() {
    @Test
    fun playSeekRenameCopyShareAndTools() {
        // Timer thread count before the screen exists; the final wait expects the count back at or
        // below this.
        val timers = timerThreads()
        val wav = onPhone("succtone.wav", "sine=duration=30")
        val bean = AudioBean().apply {
            id = 1L; title = "succtone"; displayName = wav.name; path = wav.path; duration = 30000; size = wav.length()
            isToTxt = true; contentTxt = "hello world"
        }
        val controller = Robolectric.buildActivity(TransSuccActivity::class.java,
            Intent(app, TransSuccActivity::class.java).putExtra("audioBean", bean)).setup()
        val act = controller.get()
        val view = { id: Int -> act.findViewById<TextView>(id) }
        assertEquals("hello world", view(R.id.tv_trans_content).text.toString())
        // The duration label is filled only once the player has prepared the file.
        waitFor(what = "prepared") { view(R.id.tv_audio_duration).text == "00:00:30" }

        val play = act.findViewById<ImageButton>(R.id.btn_trans_play)
        val seekBar = act.findViewById<SeekBar>(R.id.seekBar)
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(30000, seekBar.max)
        tap(play)
        // The play button shows btn_zt while playing and btn_bf once paused.
        assertEquals(R.mipmap.btn_zt, shadowOf(play.drawable).createdFromResId)
        // Two forward steps from near 0 must land between 10 and 13 s, so each step is 5 s; the
        // upper margin allows for play time during the wait.
        tap(view(R.id.tv_trans_forward)); tap(view(R.id.tv_trans_forward))
        waitFor(what = "+10 s") { seekBar.progress in 10000..13000 }
        // One step back from about 10 s gives about 5 s.
        tap(view(R.id.tv_trans_backward))
        waitFor(what = "-5 s") { seekBar.progress in 5000..8000 }
        seekBar.progress = 20000
        // Setting progress alone does not seek. The seek happens when tracking stops, as at the
        // end of a real drag.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        waitFor(what = "seek bar") { seekBar.progress in 20000..23000 && view(R.id.tv_trans_curTime).text.startsWith("00:00:2") }
        tap(play)
        assertEquals(R.mipmap.btn_bf, shadowOf(play.drawable).createdFromResId)
        tap(play); tap(play) // played and paused once more: still one tick timer

        val title = act.findViewById<EditText>(R.id.edt_title)
        title.setText("succnew")
        // The Done action on the title field renames the file on disk, then updates its row.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertFalse(wav.exists())
        val renamed = File(wav.parentFile, "succnew.wav")
        assertTrue(renamed.exists())
        // The row is moved asynchronously, so the wait checks that the new path kept the text
        // "hello world".
        waitFor(what = "renamed row") { DBManager.getInstance(app).queryAudioList().any { it.path == renamed.path && it.contentTxt == "hello world" } }
        title.onEditorAction(EditorInfo.IME_ACTION_DONE) // the same name again changes nothing
        assertTrue(renamed.exists())
        title.setText("succ2")
        title.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        val again = File(wav.parentFile, "succ2.wav")
        assertTrue(again.exists() && !renamed.exists())
        // singleOrNull also proves the rename replaced the row rather than adding a second one.
        waitFor(what = "second renamed row") { DBManager.getInstance(app).queryAudioList().singleOrNull()?.path == again.path }

        tap(view(R.id.tv_trans_copy))
        assertEquals("hello world", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        tap(view(R.id.tv_trans_share))
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        val targets = share.findViewById<RecyclerView>(R.id.rv_share)
        // Four share targets must be bound before the third can be tapped; its result is a success
        // toast.
        waitFor(what = "share targets") { targets.childCount == 4 }
        targets.getChildAt(2).performClick()
        waitFor(what = "share result") { ShadowToast.getTextOfLatestToast() == "分享成功" }

        // Both tools must receive the bean with the latest path and the saved text.
        for ((id, target) in listOf(R.id.tv_trans_cut to CutAudioActivity::class.java, R.id.tv_trans_format to TransFormatActivity::class.java)) {
            tap(view(id))
            val next = started()!!
            assertEquals(target.name, next.component!!.className)
            assertEquals(bean.contentTxt, (next.getSerializableExtra("audioBean") as AudioBean).contentTxt)
            assertEquals(again.path, (next.getSerializableExtra("audioBean") as AudioBean).path)
        }
        controller.pause().stop().destroy()
        waitFor(what = "tick timers to end") { timerThreads() <= timers }
    }
}
