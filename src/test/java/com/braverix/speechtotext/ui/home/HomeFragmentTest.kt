/*
 * Drives the home screen of MainActivity through Robolectric against the test server. The first
 * test seeds recorded WAV files of different ages and then checks several things: the ad banner,
 * the recent-use list, the play toggle, and the shortcut buttons, which send logged-out users to
 * LoginActivity and logged-in users to their target screens. The second test follows one
 * MediaPlayer, read by reflection from HomeFragment, across a stop/restart of the activity and
 * then its destruction. Both tests build the controller themselves so they can drive the lifecycle
 * step by step.
 */
package com.braverix.speechtotext.ui.home

import android.media.MediaPlayer
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MainActivity
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.audio.AudioListActivity
import com.braverix.speechtotext.ui.login.LoginActivity
import com.braverix.speechtotext.ui.record.RecorderActivity
import com.braverix.speechtotext.ui.videotoaudio.VideoListActivity
import com.braverix.speechtotext.utils.FileUtils
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * RecyclerView only creates child views for rows that fit on screen, so a fixed 400x900 dp screen
 * keeps the childCount checks and banner.isShown the same on every run.
 */
@Config(qualifiers = "w400dp-h900dp")
class HomeFragmentTest : AppTest() {
    @Test
    fun bannerLoginGatedButtonsAndRecentAudio() {
        // The ages are in milliseconds: the new file is stamped now and the old one 4 × 86,400,000
        // ms, four days, back. Setting the last-modified time before scan() means the media index
        // sees the back-dated time.
        for ((name, age) in listOf("home_new.wav" to 0L, "home_old.wav" to 4 * 86_400_000L)) {
            val f = File(FileUtils.mkDir(FileUtils.RECORD), name)
            run("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=duration=3", f.path)
            f.setLastModified(System.currentTimeMillis() - age)
            scan(f)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val banner = main.findViewById<Banner<*, *>>(R.id.banner)
        // The banner must both hold two real pages and be on screen before its data is compared.
        // The assertion below then compares image sets, so the order the server returns them in
        // does not matter.
        waitFor(what = "banner") { banner.realCount == 2 && banner.isShown }
        assertEquals(server.data().ads["6"]!!.ad_data.map { it.ad_img }.toSet(), (0 until 2).map { banner.adapter.getRealData(it) }.toSet())

        val rv = main.findViewById<RecyclerView>(R.id.rv_recentUsed)
        // Both seeded files are on disk, but only one row is expected, and it must be the new
        // file. The four-day-old recording is kept out of the recent list.
        waitFor(what = "recent list") { rv.childCount == 1 }
        assertEquals("home_new.wav", rv.getChildAt(0).findViewById<TextView>(R.id.tv_recent_name).text.toString())
        // The button is looked up again on each call because the row view can be rebound after a
        // tap.
        val button = { rv.getChildAt(0).findViewById<ImageButton>(R.id.btn_recent_operate) }
        // Two taps should cycle the icon through these two drawables in this order, one for
        // playing and one after pausing again.
        for (icon in listOf(R.mipmap.icon_bfz_default, R.mipmap.icon_bf)) {
            tap(button())
            waitFor(what = "icon $icon") { shadowOf(button().drawable).createdFromResId == icon }
        }

        val buttons = listOf(R.id.btn_vip, R.id.btn_record, R.id.btn_speechToTxt, R.id.btn_videoToSpeech, R.id.btn_clipSpeeck)
        // While logged out, every shortcut, including the VIP button, opens LoginActivity instead
        // of its target.
        for (id in buttons) {
            tap(main.findViewById(id))
            assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
        }
        val user = loggedIn()
        val targets = listOf(WebActivity::class.java, RecorderActivity::class.java, AudioListActivity::class.java,
            VideoListActivity::class.java, AudioListActivity::class.java)
        // The targets list is indexed in step with buttons, so both speech-to-text and clip open
        // AudioListActivity and are told apart only by the "type" extra checked below.
        for ((i, id) in buttons.withIndex()) {
            tap(main.findViewById(id))
            val next = started()!!
            assertEquals(targets[i].name, next.component!!.className)
            when (id) {
                // The trailing "&" makes the match exact: for user id 1, the text "user_id=12&"
                // would not pass.
                R.id.btn_vip -> assertTrue(next.getStringExtra("url")!!.contains("user_id=${user.id}&"))
                R.id.btn_speechToTxt -> assertEquals(0, next.getIntExtra("type", -1))
                R.id.btn_clipSpeeck -> assertEquals(1, next.getIntExtra("type", -1))
            }
        }
        controller.pause().stop().destroy()
    }

    @Test
    fun aRowTappedAgainAfterReturningPlaysItsFileAndPlaybackEndsWithTheScreen() {
        for (name in listOf("x.wav", "y.wav")) media(File(FileUtils.RECORD, name), "sine=duration=20")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val rv = main.findViewById<RecyclerView>(R.id.rv_recentUsed)
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // This reads the fragment's private player field each time it is called, so it always sees
        // the instance the fragment currently holds.
        val player = { ReflectionHelpers.getField<MediaPlayer>(home, "mMediaPlayer") }
        val play = {
            waitFor(what = "2 rows") { rv.childCount == 2 }
            tap(rv.getChildAt(1).findViewById(R.id.btn_recent_operate))
            waitFor(what = "playing") { player().isPlaying }
        }
        play()
        // This sends the activity to the background and back. The second play() proves a row
        // tapped after returning still starts playback.
        controller.pause().stop().restart().resume()
        play()
        val name = rv.getChildAt(1).findViewById<TextView>(R.id.tv_recent_name).text.toString()
        // The player's data source must be the row's own file under the record folder, not only
        // some file.
        assertEquals(File(FileUtils.RECORD, name).path, ReflectionHelpers.getField<String>(shadowOf(player()).dataSource, "dataSource"))
        // The instance is captured before destroy, so the END check, the state after release(),
        // applies to the player that was playing.
        val playing = player()
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).state)
    }
}
