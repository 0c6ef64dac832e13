package com.braverix.speechtotext.ui

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.robolectric.shadows.ShadowDialog

/** Screens that click, name a file in the EditDialog and post the library's MessageEvent. */
abstract class MediaScreenTest : AppTest() {
    val events = mutableListOf<MessageEvent>()

    @Subscribe
    fun onEvent(e: MessageEvent) {
        events += e
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    @After
    fun unlisten() = EventBus.getDefault().unregister(this)

    /** Types [name] into the showing EditDialog and confirms. */
    fun nameIt(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_dialog_content).setText(name)
        dialog.findViewById<Button>(R.id.btn_dialog_confirm).performClick()
    }

    /** Waits for the app to start [cls]; its intent. */
    fun next(cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor(what = "start of ${cls.simpleName}") { intent = started() ?: intent; intent?.component?.className == cls.name }
        return intent!!
    }

    /** Picks format [index] in [screen]'s list, presses [save], names the file and waits for the main screen. */
    fun pickFormatAndSave(screen: android.app.Activity, index: Int, save: Int, name: String) {
        val formats = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_format)
        waitFor(what = "formats") { formats.childCount == 5 }
        formats.getChildAt(index).performClick()
        tap(screen.findViewById(save))
        nameIt(name)
        next(MainActivity::class.java)
    }

    /** The container format ffprobe reads. */
    fun formatOf(file: java.io.File): String =
        ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", file.path)
            .start().inputStream.bufferedReader().readText().trim()
}
