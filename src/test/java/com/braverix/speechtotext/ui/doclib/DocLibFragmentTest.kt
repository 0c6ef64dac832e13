/*
 * Tests DocLibFragment, the library page behind MainActivity's center tab, using real wav files in
 * RECORD and AUDIO_CUT. Tabs filter rows by folder, and each row plays and pauses, converts or
 * opens its text, renames, and deletes both its file and its database row. Converting and search
 * lead to login until a user is logged in. Library wraps the setup the last two tests share and
 * reads the fragment's private mMediaPlayer by reflection to see which file it plays. The player
 * must follow the tapped row through dialogs, tab switches, deletions and renames, and be released
 * when the screen is destroyed.
 */
package com.braverix.speechtotext.ui.doclib

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.ui.MainActivity
import com.braverix.speechtotext.ui.audio.AudioToTxtActivity
import com.braverix.speechtotext.ui.audio.TransSuccActivity
import com.braverix.speechtotext.ui.dialog.EditDialog
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.login.LoginActivity
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.search.SearchActivity
import com.braverix.speechtotext.utils.FileUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * A tall screen, so every row is laid out at once and childCount counts them all.
 */
@Config(qualifiers = "w400dp-h900dp")
class DocLibFragmentTest : AppTest() {
    @Test
    fun tabsPlayToTextRenameRefreshDeleteAndSearch() {
        // One file in RECORD and one in AUDIO_CUT, so each folder tab shows a different row.
        val memo = media(File(FileUtils.RECORD, "memo.wav"), "sine=duration=3")
        val clip = media(File(FileUtils.AUDIO_CUT, "clip.wav"), "sine=duration=3")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<RadioButton>(R.id.rb_tab_center).performClick()
        val rv = main.findViewById<RecyclerView>(R.id.rv_doclib)
        // These lambdas read the views again on each call, since the adapter rebinds rows after
        // every change.
        val rows = { (0 until rv.childCount).map { rv.getChildAt(it) } }
        val names = { rows().map { it.findViewById<TextView>(R.id.tv_doc_name).text.toString() }.sorted() }
        val row = { name: String -> rows().single { it.findViewById<TextView>(R.id.tv_doc_name).text.toString() == name } }
        val nodata = main.findViewById<View>(R.id.ll_doclib_nodata)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // Tab 0 must list both files, tab 4 only the RECORD file, tab 2 only the AUDIO_CUT file
        // and tab 1 nothing. Returning to tab 0 checks that a filter doesn't linger.
        for ((i, expect) in listOf(0 to listOf("clip.wav", "memo.wav"), 4 to listOf("memo.wav"), 2 to listOf("clip.wav"), 1 to listOf(), 0 to listOf("clip.wav", "memo.wav"))) {
            tabs.getTabAt(i)!!.select()
            // An empty tab shows the no-data view instead of rows.
            waitFor(what = "tab $i") { if (expect.isEmpty()) nodata.isShown else !nodata.isShown && names() == expect }
        }

        val icon = { shadowOf(row("memo.wav").findViewById<ImageButton>(R.id.btn_doc_operate).drawable).createdFromResId }
        // The first tap must show icon_bfz_default and the second icon_bf.
        for (expect in listOf(R.mipmap.icon_bfz_default, R.mipmap.icon_bf)) {
            tap(row("memo.wav").findViewById(R.id.btn_doc_operate))
            waitFor(what = "icon $expect") { icon() == expect }
        }

        // Taps either the search icon on the main screen or the given button on memo.wav's row,
        // and returns the intent that tap started.
        val opens = { id: Int -> tap(if (id == R.id.iv_doc_search) main.findViewById(id) else row("memo.wav").findViewById(id)); started()!! }
        // Before login, both converting and search start LoginActivity.
        assertEquals(LoginActivity::class.java.name, opens(R.id.btn_doc_trans).component!!.className)
        assertEquals(LoginActivity::class.java.name, opens(R.id.iv_doc_search).component!!.className)
        loggedIn("13900000713")
        opens(R.id.btn_doc_trans).let {
            assertEquals(AudioToTxtActivity::class.java.name, it.component!!.className)
            assertEquals(memo.path, (it.getSerializableExtra("audioBean") as AudioBean).path)
        }
        opens(R.id.iv_doc_search).let {
            assertEquals(SearchActivity::class.java.name, it.component!!.className)
            // searchType 2 for the library, unlike types 0 and 1, which the audio list forwards.
            assertEquals(2, it.getIntExtra("searchType", -1))
        }

        tap(row("memo.wav").findViewById(R.id.btn_doc_edit))
        // Taking the last EditDialog among those shown picks the one just opened, even if other
        // dialogs were shown earlier.
        val edit = ShadowDialog.getShownDialogs().filterIsInstance<EditDialog>().last()
        edit.findViewById<EditText>(R.id.edt_dialog_content).setText("memo2")
        edit.findViewById<View>(R.id.btn_dialog_confirm).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Once saved, the old file is gone and the dialog is closed.
        assertFalse(memo.exists() || edit.isShowing)
        assertTrue(File(memo.parentFile, "memo2.wav").exists())

        // The AUDIO_CUT row gets its text straight in the database, so the list shows it only
        // after the refresh below.
        DBManager.getInstance(app).queryAudioList(FileUtils.AUDIO_CUT).single().let {
            it.isToTxt = true; it.contentTxt = "clip text"; DBManager.getInstance(app).updateAudio(it)
        }
        main.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        val trans = { row("clip.wav").findViewById<TextView>(R.id.btn_doc_trans) }
        // After the refresh the renamed file is listed and clip's convert button carries the
        // converted label, which now opens TransSuccActivity with the stored text.
        waitFor(what = "refresh") { names() == listOf("clip.wav", "memo2.wav") && trans().text == "已转文字" }
        tap(trans())
        started()!!.let {
            assertEquals(TransSuccActivity::class.java.name, it.component!!.className)
            assertEquals("clip text", (it.getSerializableExtra("audioBean") as AudioBean).contentTxt)
        }

        // Deleting asks first in a TipsDialog, and its right button confirms.
        tap(row("clip.wav").findViewById(R.id.btn_doc_del))
        val tips = ShadowDialog.getShownDialogs().filterIsInstance<TipsDialog>().last()
        assertEquals("确定删除此录音？", tips.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        tips.findViewById<View>(R.id.btn_dialog_right).performClick()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(clip.exists())
        waitFor(what = "row removed") { names() == listOf("memo2.wav") }
        // The database row is gone as well as the file.
        assertTrue(DBManager.getInstance(app).queryAudioList(FileUtils.AUDIO_CUT).isEmpty())
        controller.pause().stop().destroy()
    }

    /** The library open on 全部 with [n] rows, its rows and tabs, and the file its player was last given. */
    private inner class Library(n: Int) {
        /**
         * Each Library builds its own MainActivity, which the caller destroys through controller.
         */
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get().apply { findViewById<RadioButton>(R.id.rb_tab_center).performClick() }
        val rv = main.findViewById<RecyclerView>(R.id.rv_doclib)!!
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<DocLibFragment>().single()
        /**
         * Construction waits until the list shows n rows, so every test starts with its rows laid
         * out.
         */
        init { rows(n) }
        fun rows(n: Int) = waitFor(what = "$n rows") { rv.childCount == n }
        fun row(i: Int): View = rv.getChildAt(i)
        /**
         * Finds the row's file by name anywhere under PATH; single fails if two folders hold that
         * name.
         */
        fun file(i: Int) = File(FileUtils.PATH).walk().single { it.name == row(i).findViewById<TextView>(R.id.tv_doc_name).text.toString() }
        /**
         * Read by reflection, and null until the fragment has created a player.
         */
        fun player() = ReflectionHelpers.getField<MediaPlayer?>(fragment, "mMediaPlayer")
        /**
         * The path last given to the player as its data source, read from the shadow's DataSource.
         */
        fun playing() = ReflectionHelpers.getField<String>(shadowOf(player()).dataSource, "dataSource")
        fun play(i: Int) = tap(row(i).findViewById(R.id.btn_doc_operate))
        fun tab(i: Int) = main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select()
    }

    @Test
    fun playTakesTheTappedRowAfterDialogsTabsAndDeletesAndEndsWithTheScreen() {
        // Two AUDIO_CUT files and one RECORD file, each 20 s long, so playback is still running
        // while the checks happen.
        for (name in listOf("a.wav", "b.wav")) media(File(FileUtils.AUDIO_CUT, name), "sine=duration=20")
        media(File(FileUtils.RECORD, "c.wav"), "sine=duration=20")
        Library(3).run {
            // Play, pause, then a cancelled edit dialog on another row: the next tap on row 2 must
            // still play row 2's file.
            play(2)
            waitFor(what = "playing") { player()!!.isPlaying }
            play(2)
            tap(row(0).findViewById(R.id.btn_doc_edit))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_cancel).performClick()
            play(2)
            assertEquals(file(2).path, playing())
            waitFor(what = "playing") { player()!!.isPlaying }

            // Tab 4 shows only c.wav, and its row 0 must play c.wav, not the file at row 0 of the
            // previous list.
            tab(4)
            rows(1)
            play(0)
            assertEquals(File(FileUtils.RECORD, "c.wav").path, playing())

            tab(0)
            rows(3)
            play(2)
            waitFor(what = "playing") { player()!!.isPlaying }
            // Deleting row 0 while row 2 plays moves that row to index 1. The first tap on it
            // therefore pauses it, and the second plays it again.
            tap(row(0).findViewById(R.id.btn_doc_del))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_right).performClick()
            rows(2)
            play(1)
            assertFalse(player()!!.isPlaying)
            play(1)
            waitFor(what = "playing") { player()!!.isPlaying }
            // Leaves the tab while playback runs, then lets 30 s of main-looper time pass, longer
            // than the 20 s files.
            tab(1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

            val player = player()
            controller.pause().stop().destroy()
            // Destroying the screen must release the player, which ShadowMediaPlayer reports as
            // END.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        }
    }

    @Test
    fun renameKeepsTheFileUntilItsCopyIsMadeAndPlaysTheNewOne() {
        // Its size is kept to show that failed renames leave the file untouched.
        val old = media(File(FileUtils.RECORD, "Record.wav"), "sine=duration=3")
        val size = old.length()
        Library(1).run {
            val rename = { name: String? ->
                tap(row(0).findViewById(R.id.btn_doc_edit))
                name?.let { ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_dialog_content).setText(it) }
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_confirm).performClick()
                ShadowToast.getTextOfLatestToast()
            }
            // A name containing a slash, and a confirm without typing anything, both fail with the
            // same toast and leave the file as it was.
            assertEquals("名称编辑失败", rename("a/b"))
            assertEquals("名称编辑失败", rename(null))
            assertEquals(size, old.length())
            // On success talk.wav has the old size and the old file is gone, so the copy was
            // complete before the old file was removed.
            assertEquals("保存成功", rename("talk"))
            val new = File(FileUtils.RECORD, "talk.wav")
            assertTrue(new.length() == size && !old.exists())
            // After the rename the player must be given the new path.
            play(0)
            assertEquals(new.path, playing())
            controller.pause().stop().destroy()
        }
    }
}
