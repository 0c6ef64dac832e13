/*
 * Drives CutAudioActivity on a 10 s tone. Dragging the range bar's two thumbs sets a 2 to 7 s cut,
 * which is saved as a 5 s wav in AUDIO_CUT and announced to the library with one MessageEvent.
 * Pausing after the marker's range has run out must stop the repeated position check. playFor
 * moves the paused main looper's clock by hand, and drag maps milliseconds to touch x through the
 * bar's padding.
 */
package com.braverix.speechtotext.ui.audio

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MainActivity
import com.braverix.speechtotext.ui.MediaScreenTest
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.ThreadPoolUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class CutAudioActivityTest : MediaScreenTest() {
    @Test
    fun cutsTheChosenRangeIntoAudioCutAndReturnsToTheLibrary() {
        val wav = onPhone("tone.wav", "sine=frequency=440:duration=10")
        val bean = AudioBean().apply { path = wav.path; title = "tone"; size = wav.length() }
        val cut = open(CutAudioActivity::class.java, Intent().putExtra("audioBean", bean))
        val layout = cut.findViewById<ViewGroup>(R.id.seekBarLayout)
        // The bar is added to the layout after the file loads, and it needs a width before x() can
        // place touches on it.
        waitFor(what = "range bar") { layout.childCount > 0 && layout.getChildAt(0).width > 0 }
        val bar = layout.getChildAt(0)
        // Moves the start thumb from 0 to 2050 ms and the end thumb from 10000 to 7050 ms. The
        // extra 50 ms keeps pixel rounding from falling below the 00:00:02 and 00:00:07 the labels
        // must show.
        drag(bar, 0, 2050)
        drag(bar, 10000, 7050)
        assertEquals("00:00:02", cut.findViewById<TextView>(R.id.tv_process_progress).text.toString())
        assertEquals("00:00:07", cut.findViewById<TextView>(R.id.tv_process_totalTime).text.toString())
        tap(cut.findViewById(R.id.btn_cut_confirm))
        nameIt("tone-cut")
        next(MainActivity::class.java)
        // The saved file must last 7 − 2 = 5 s, to within 50 ms.
        assertEquals(5.0, probe(File(FileUtils.AUDIO_CUT, "tone-cut.wav")), 0.05)
        // Exactly one event, with position 2, the library tab that lists AUDIO_CUT files.
        assertEquals(2, events.single().position)
    }

    @Test
    fun pausingAfterTheMarkerHasEndedStopsThePolling() {
        val wav = onPhone("tone.wav", "sine=frequency=440:duration=10")
        val cut = open(CutAudioActivity::class.java, Intent().putExtra("audioBean", AudioBean().apply { path = wav.path; title = "tone"; size = wav.length() }))
        waitFor(what = "range bar") { cut.findViewById<ViewGroup>(R.id.seekBarLayout).childCount > 0 }
        val play = cut.findViewById<View>(R.id.btn_cut_play)
        tap(play)
        // Lets 2 s of playback pass before the marker is stepped back.
        playFor(2000)
        tap(cut.findViewById(R.id.tv_cut_backward))
        playFor(8500) // the marker's 10 s are over, the audio's are not
        tap(play)
        playFor(100)
        // An idle looper after the pause means no position check is still posting itself.
        assertTrue("the position check still runs while paused", shadowOf(Looper.getMainLooper()).isIdle)
    }

    /** Lets [ms] of the main looper's clock pass: each task as it falls due, the clock moving on to the next frame or by
     *  10 ms (the position check posts itself at once, so the looper never idles while it runs). */
    private fun playFor(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        // On the paused looper uptimeMillis stays still until something moves it, so the loop ends
        // only through the steps below.
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            val t = SystemClock.uptimeMillis()
            var n = 0
            // Runs due tasks until the looper idles, a task moves the clock, or 100 have run, so a
            // task that reposts itself at once cannot hang the loop.
            while (!looper.isIdle && SystemClock.uptimeMillis() == t && n++ < 100) looper.runOneTask()
            // When nothing moved the clock, it is advanced 10 ms, which here also moves
            // uptimeMillis as the outer loop's exit needs. For example, playFor(100) with nothing
            // due takes ten such steps.
            if (SystemClock.uptimeMillis() == t) SystemClock.setCurrentTimeMillis(t + 10)
        }
    }

    /** Presses the range bar at [from] ms (picking the nearer thumb) and lets go at [to] ms of the 10 s file. */
    private fun drag(bar: View, from: Long, to: Long) {
        // Touch x is the padding plus the time's share of the width left between both paddings.
        // With width 1000 and padding 50, 2050 ms maps to 50 + 2050 × 900 / 10000 = 234.5.
        val pad = ThreadPoolUtil.RECYCLER_VIEW_PADDING
        fun x(ms: Long) = pad + ms * (bar.width - 2f * pad) / 10000
        // All three events share one timestamp, so press, move and release reach the bar as one
        // instant drag.
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(from), 10f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x(to), 10f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x(to), 10f, 0))
    }
}
