/*
 * Opens AudioListActivity with type 0 and then type 1 over one generated wav. A tapped row must
 * open the transcribe screen or the cut screen with that file's AudioBean, and the search box must
 * forward the same type as searchType.
 */
package com.braverix.speechtotext.ui.audio

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class AudioListActivityTest : AppTest() {
    @Test
    fun typePicksTranscribeOrCutAndSearchKeepsType() {
        val wav = onPhone("pick.wav", "sine=duration=2")
        for ((type, target) in listOf(0 to AudioToTxtActivity::class.java, 1 to CutAudioActivity::class.java)) {
            val list = open(AudioListActivity::class.java, Intent().putExtra("type", type))
            val rv = list.findViewById<RecyclerView>(R.id.rv_audioList)
            // Exactly one row, for the single wav placed on the phone.
            waitFor(what = "list") { rv.childCount == 1 }
            rv.getChildAt(0).performClick()
            val next = started()!!
            assertEquals(target.name, next.component!!.className)
            val bean = next.getSerializableExtra("audioBean") as AudioBean
            assertEquals(wav.path, bean.path)
            // The bean's duration is in milliseconds and must match ffprobe's seconds to within 10
            // ms.
            assertEquals(probe(wav), bean.duration / 1000.0, 0.01)
            tap(list.findViewById(R.id.edt_search))
            val search = started()!!
            assertEquals(SearchActivity::class.java.name, search.component!!.className)
            assertEquals(type, search.getIntExtra("searchType", -1))
        }
    }
}
