/*
 * Tests SearchActivity for each searchType from 0 to 3 against three files placed on the device,
 * two whose names start with "meeting". Each round checks the idle, no-result and result panels.
 * It also checks the title highlight and the screen a result row opens, with its extra, then
 * checks that reset clears the query.
 */
package com.braverix.speechtotext.ui.search

import android.content.Intent
import android.os.Environment
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.audio.AudioToTxtActivity
import com.braverix.speechtotext.ui.audio.CutAudioActivity
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.videotoaudio.ExtractAudioActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchActivityTest : AppTest() {
    @Test
    fun searchesTitlesHighlightsRoutesByTypeAndResets() {
        // song.wav never matches, so each search has exactly one hit: the WAV for audio types and
        // the MP4 for type 3.
        val audio = onPhone("meeting_notes.wav", "sine=duration=1")
        onPhone("song.wav", "sine=duration=1")
        val video = onPhone("meeting_clip.mp4", "testsrc=duration=1:size=64x48", Environment.DIRECTORY_MOVIES)
        val targets = listOf(AudioToTxtActivity::class.java, CutAudioActivity::class.java, AudioToTxtActivity::class.java, ExtractAudioActivity::class.java)
        // The index is the searchType, so targets must stay in type order.
        for ((type, target) in targets.withIndex()) {
            val act = open(SearchActivity::class.java, Intent().putExtra("searchType", type))
            val shown = { id: Int -> act.findViewById<View>(id).visibility == View.VISIBLE }
            val edit = act.findViewById<EditText>(R.id.edt_search_content)
            assertTrue(shown(R.id.ll_search_normal))
            edit.setText("nothing")
            tap(act.findViewById(R.id.iv_search))
            assertTrue(shown(R.id.ll_search_nodata) && !shown(R.id.ll_search_content) && !shown(R.id.ll_search_normal))

            edit.setText("meeting")
            // The editor's search action must give the same result as tapping the search icon.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            assertTrue(shown(R.id.ll_search_content) && !shown(R.id.ll_search_nodata))
            assertEquals("找到1条相关记录", act.findViewById<TextView>(R.id.tv_search_log).text.toString())
            val rv = act.findViewById<RecyclerView>(R.id.rv_searchList)
            waitFor(what = "result row") { rv.childCount == 1 }
            val title = rv.getChildAt(0).findViewById<TextView>(R.id.tv_videolist_title).text as Spanned
            val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
            // The highlight covers exactly the query: "meeting" is 7 characters, at the start of
            // the title.
            assertEquals(0 to 7, title.getSpanStart(span) to title.getSpanEnd(span))
            rv.getChildAt(0).performClick()
            val next = started()!!
            assertEquals(target.name, next.component!!.className)
            // Type 3 passes the video by its path in "url", while the audio types pass a whole
            // AudioBean.
            if (type == 3) assertEquals(video.path, next.getStringExtra("url"))
            else assertEquals(audio.path, (next.getSerializableExtra("audioBean") as AudioBean).path)

            tap(act.findViewById(R.id.iv_reset))
            assertEquals("", edit.text.toString())
        }
    }
}
