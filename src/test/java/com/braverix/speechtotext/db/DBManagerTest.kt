/*
 * Checks DBManager's audio table through a real app context. Rows are inserted by id, listed
 * newest date first either in full or under a path prefix, and looked up by id for existence.
 */
package com.braverix.speechtotext.db

import android.database.sqlite.SQLiteConstraintException
import com.braverix.speechtotext.AppTest
import com.braverix.speechtotext.ui.model.AudioBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DBManagerTest : AppTest() {
    /**
     * Builds an AudioBean whose title is the last path segment, so lists can be compared by title
     * alone; for example "/s/Record/a.wav" gives "a.wav".
     */
    private fun bean(id: Long, path: String, date: Long) =
        AudioBean().apply { this.id = id; this.path = path; title = path.substringAfterLast('/'); this.date = date }

    @Test
    fun queriesByPathPrefixNewestFirstAndReplacesASameIdRow() {
        val db = DBManager(app)
        db.insertAudio(bean(1, "/s/Record/a.wav", 100))
        db.insertAudio(bean(2, "/s/Record/b.wav", 300))
        db.insertAudio(bean(3, "/s/Record2/c.wav", 200))
        db.insertAudio(bean(4, "/s/AudioCut/d.wav", 400))
        // The prefix "/s/Record/" keeps b (date 300) and a (100), newest first, and leaves out
        // "/s/Record2/c.wav" because of the trailing slash.
        assertEquals(listOf("b.wav", "a.wav"), db.queryAudioList("/s/Record/").map { it.title })

        // Inserting id 1 again replaces that whole row, so the new path, date 500, text flag, text
        // and duration all take effect.
        db.insertAudio(bean(1, "/s/Record/a2.wav", 500).apply { isToTxt = true; contentTxt = "hello"; duration = 2500 })
        val record = db.queryAudioList("/s/Record/")
        assertEquals(listOf("a2.wav", "b.wav"), record.map { it.title })
        assertEquals(listOf(true, false), record.map { it.isToTxt })
        assertEquals("hello", record[0].contentTxt)
        assertEquals(2500, record[0].duration)
        // With no prefix every row comes back by date descending: 1 (500), 4 (400), 2 (300), 3
        // (200).
        assertEquals(listOf(1L, 4L, 2L, 3L), db.queryAudioList().map { it.id })
        assertTrue(db.queryAudioExist(3))
        assertFalse(db.queryAudioExist(9))
        // Unlike insertAudio, insertAudioList does not replace a row: an id that is already
        // present raises SQLiteConstraintException.
        assertThrows(SQLiteConstraintException::class.java) { db.insertAudioList(listOf(bean(2, "/s/Record/e.wav", 600))) }
    }
}
