/*
 * Runs the video-to-audio flow end to end: a four-second clip is put in the movies folder, its row
 * in the video list is clicked, and the intent that click starts must carry the clip's path as
 * "url". That intent opens the extraction screen, and the WAV it saves must probe within 0.1 of
 * the clip.
 */
package com.braverix.speechtotext.ui.videotoaudio

import android.os.Environment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MediaScreenTest
import com.braverix.speechtotext.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class ExtractAudioActivityTest : MediaScreenTest() {
    @Test
    fun listsVideosAndExtractsTheAudioOfThePickedOne() {
        val video = onPhone("clip.mp4", "testsrc=duration=4:size=160x120:rate=10", Environment.DIRECTORY_MOVIES,
            "-f", "lavfi", "-i", "sine=frequency=440:duration=4")
        val list = open(VideoListActivity::class.java).findViewById<RecyclerView>(R.id.rv_videoList)
        waitFor(what = "video list") { list.childCount > 0 }
        (0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.tv_videolist_title).text == "clip.mp4" }.performClick()
        val pick = next(ExtractAudioActivity::class.java)
        assertEquals(video.path, pick.getStringExtra("url"))
        val extract = open(ExtractAudioActivity::class.java, pick)
        pickFormatAndSave(extract, 4, R.id.tv_next, "clip-audio")
        val out = File(FileUtils.VIDEO_TO_AUDIO, "clip-audio.wav")
        assertEquals("wav", formatOf(out))
        assertEquals(probe(video), probe(out), 0.1)
        assertEquals(3, events.single().position)
    }
}
