/*
 * Checks TransFormatActivity. Picking the third of five formats and saving writes a FLAC copy of a
 * 3 s tone, with the same length, into VIDEO_TO_AUDIO, and posts one MessageEvent for the library.
 * The play button's tick timers must end when the screen is destroyed.
 */
package com.braverix.speechtotext.ui.audio

import android.content.Intent
import android.view.View
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MediaScreenTest
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class TransFormatActivityTest : MediaScreenTest() {
    @Test
    fun convertsToThePickedFormatAndReturnsToTheLibrary() {
        val wav = onPhone("song.wav", "sine=frequency=330:duration=3")
        val bean = AudioBean().apply { path = wav.path; title = "song"; size = wav.length() }
        FileUtils.mkDir(FileUtils.VIDEO_TO_AUDIO) // made at start by the library (DocLibFragment); this screen only writes there
        val trans = open(TransFormatActivity::class.java, Intent().putExtra("audioBean", bean))
        // Index 2 is the format the checks below expect to be flac.
        pickFormatAndSave(trans, 2, R.id.btn_trans_save, "song-flac")
        val out = File(FileUtils.VIDEO_TO_AUDIO, "song-flac.flac")
        assertEquals("flac", formatOf(out))
        assertEquals(3.0, probe(out), 0.05)
        assertEquals(1, events.single().index)
        assertEquals(3, events.single().position) // the 视频转音频 tab, where VIDEO_TO_AUDIO files show
    }

    @Test
    fun playTimersEndWithTheScreen() {
        // Timer thread count before the screen exists; the last wait expects the count back at or
        // below it.
        val timers = timerThreads()
        val wav = onPhone("song.wav", "sine=frequency=330:duration=3")
        val controller = Robolectric.buildActivity(TransFormatActivity::class.java,
            Intent(app, TransFormatActivity::class.java).putExtra("audioBean", AudioBean().apply { path = wav.path; title = "song" })).setup()
        waitFor(what = "prepared") { true }
        val play = controller.get().findViewById<View>(R.id.btn_trans_play)
        // Two play and pause pairs, each of which may start a tick timer that destroy must end.
        repeat(2) { tap(play); tap(play) }
        controller.pause().stop().destroy()
        waitFor(what = "tick timers to end") { timerThreads() <= timers }
    }
}
