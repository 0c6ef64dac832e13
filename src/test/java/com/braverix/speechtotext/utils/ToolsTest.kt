/*
 * Checks which strings Tools accepts as mobile numbers and which ranges its search highlighter
 * colours.
 */
package com.braverix.speechtotext.utils

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.braverix.speechtotext.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ToolsTest : AppTest() {
    @Test
    fun mobileNumbers() {
        for (no in listOf("13800138000", "14700000000", "19912345678")) assertTrue(no, Tools.isMobileNo(no))
        // The rejects cover a second digit of 2 or 0, ten or twelve digits, a leading space, a +86
        // prefix and a letter.
        for (no in listOf("", "12800138000", "10800138000", "1380013800", "138001380000", " 13800138000", "+8613800138000", "1380013800a"))
            assertFalse(no, Tools.isMobileNo(no))
    }

    @Test
    fun searchHighlightMarksEveryLiteralMatch() {
        fun spans(text: String, key: String) = (Tools.matcherSearchTitle(text, key) as Spanned).let { s ->
            s.getSpans(0, s.length, ForegroundColorSpan::class.java).map { s.getSpanStart(it) to s.getSpanEnd(it) }.sortedBy { it.first }
        }
        assertEquals(listOf(0 to 7, 14 to 21), spans("meeting notes meeting.wav", "meeting"))
        // As a regex, "a.b" would also hit "axb" at 0; expecting only 5 to 8 proves literal
        // matching, which the next two lines check for brackets and a backslash.
        assertEquals(listOf(5 to 8), spans("axbx a.b.mp3", "a.b"))
        assertEquals(listOf(4 to 7), spans("song(1).mp3", "(1)"))
        assertEquals(listOf(3 to 5), spans("tab\\x\$y", "\\x"))
        assertEquals(emptyList<Any>(), spans("Meeting.wav", "meeting"))
        assertEquals(emptyList<Any>(), spans("song.mp3", ""))
    }
}
