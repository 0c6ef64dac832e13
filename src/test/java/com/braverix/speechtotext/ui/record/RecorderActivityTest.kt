/*
 * Tests RecorderActivity. It covers recording, pausing and resuming, then saving under a chosen
 * name. The saved file must last at least two seconds and show up in the main screen's document
 * list. Leaving without saving must ask for confirmation and then finish.
 */
package com.braverix.speechtotext.ui.record

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MainActivity
import com.braverix.speechtotext.ui.MediaScreenTest
import com.braverix.speechtotext.utils.FileUtils
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File

class RecorderActivityTest : MediaScreenTest() {
    @Test
    fun recordsPausesResumesSavesIntoRecordTabThenLeavesWithConfirm() {
        val main = open(MainActivity::class.java)
        // MainActivity is opened first so it is already there to be switched to the saved record's
        // tab when the recorder finishes.
        val rec = open(RecorderActivity::class.java)
        val time = rec.findViewById<TextView>(R.id.tv_recorder_time)
        val operate = rec.findViewById<View>(R.id.btn_operate)
        tap(operate)
        waitFor(what = "1 s recorded") { time.text == "00:00:01" }
        tap(operate)
        // Waiting a full wall-clock second while paused gives the timer a chance to advance by
        // mistake.
        val pausedAt = System.currentTimeMillis()
        waitFor(what = "1 s paused") { System.currentTimeMillis() - pausedAt >= 1000 }
        tap(operate)
        // Paused time must not count: after resuming, the timer has to still read exactly one
        // second.
        assertEquals("nothing recorded while paused", "00:00:01", time.text.toString())
        waitFor(what = "2 s recorded") { time.text == "00:00:02" }
        tap(rec.findViewById(R.id.tv_save))
        nameIt("meeting")
        waitFor(what = "save") { rec.isFinishing }
        val file = File(FileUtils.RECORD, "meeting.wav")
        // The file's measured length must cover both recorded seconds.
        assertTrue(probe(file) >= 2.0)
        assertEquals(4, main.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        assertEquals(1, main.findViewById<ViewPager>(R.id.vp_main).currentItem)
        val list = main.findViewById<RecyclerView>(R.id.rv_doclib)
        waitFor(what = "record in the record tab") {
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.tv_doc_name).text == "meeting.wav" }
        }

        // A fresh recorder is opened so that backing out meets the unsaved-recording prompt.
        val leave = open(RecorderActivity::class.java)
        tap(leave.findViewById(R.id.iv_back))
        val tips = ShadowDialog.getLatestDialog()
        assertEquals("现在退出，录音文件将不被保存。", tips.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        tips.findViewById<Button>(R.id.btn_dialog_right).performClick()
        assertTrue(leave.isFinishing)
    }
}
