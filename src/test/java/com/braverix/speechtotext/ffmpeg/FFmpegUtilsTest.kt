/*
 * Pins each FFmpegUtils argument array to an exact ffmpeg command line and checks changeSpeed both
 * by its bounds and by real output. Expected lines are split into word lists, so an added, missing
 * or reordered argument fails. The second test runs ffmpeg on a generated clip and measures the
 * result with ffprobe, so both tools must be on the PATH.
 */
package com.braverix.speechtotext.ffmpeg

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.Locale

class FFmpegUtilsTest {
    /**
     * Splits on single spaces, so no expected argument may itself contain a space.
     */
    private fun args(line: String) = line.split(" ")

    @Test
    fun buildsEachCommandWordForWord() {
        assertEquals(args("ffmpeg -i a.wav -acodec copy -vn -ss 2 -t 5 b.wav"), FFmpegUtils.cutAudio("a.wav", 2, 5, "b.wav").toList())
        assertEquals(args("ffmpeg -i v.mp4 -vn a.m4a"), FFmpegUtils.extractAudio("v.mp4", "a.m4a").toList())
        assertEquals(args("ffmpeg -i v.mp4 -ss 1 -t 3 -acodec libmp3lame -vcodec libx264 c.mp4"), FFmpegUtils.cutVideo("v.mp4", 1, 3, "c.mp4").toList())
        assertEquals(args("ffmpeg -i v.mp4 -strict -2 -vf crop=100:50:10:20 -preset fast c.mp4"), FFmpegUtils.clipVideo("v.mp4", 100, 50, 10, 20, "c.mp4").toList())
        // filpVideo's flag chooses vflip when true and hflip when false.
        assertEquals(args("ffmpeg -i v.mp4 -vf vflip f.mp4"), FFmpegUtils.filpVideo("v.mp4", "f.mp4", true).toList())
        assertEquals(args("ffmpeg -i v.mp4 -vf hflip f.mp4"), FFmpegUtils.filpVideo("v.mp4", "f.mp4", false).toList())
        assertEquals(args("ffmpeg -i v.mp4 -vf delogo=x=1:y=2:w=30:h=40 o.mp4"), FFmpegUtils.removeWaterMark("v.mp4", 1, 2, 30, 40, "o.mp4").toList())
        assertEquals(args("ffmpeg -i i.png -strict -2 -vf delogo=x=1:y=2:w=30:h=40:show=0 o.png"), FFmpegUtils.removeImgWaterMark("i.png", 1, 2, 30, 40, "o.png").toList())
        assertEquals(args("ffmpeg -i v.avi -vcodec libx264 -acodec libmp3lame o.mp4"), FFmpegUtils.transformVideo("v.avi", "o.mp4").toList())
    }

    @Test
    fun speedStaysInItsBoundsAndRetimesBothStreams() {
        // The accepted range depends on the last argument: with true, 0.25 to 4 inclusive; with
        // false, only 0.5 to 2.
        for (ok in floatArrayOf(0.25f, 3f, 4f)) FFmpegUtils.changeSpeed("v.mp4", "o.mp4", ok, true)
        for (ok in floatArrayOf(0.5f, 2f)) FFmpegUtils.changeSpeed("v.mp4", "o.mp4", ok, false)
        for (bad in floatArrayOf(0.24f, 4.01f)) assertThrows(IllegalArgumentException::class.java) { FFmpegUtils.changeSpeed("v.mp4", "o.mp4", bad, true) }
        // A speed of 3 passes with true but fails with false, which pins the narrower range to the
        // false case.
        for (bad in floatArrayOf(0.49f, 2.01f, 3f)) assertThrows(IllegalArgumentException::class.java) { FFmpegUtils.changeSpeed("v.mp4", "o.mp4", bad, false) }
        val locale = Locale.getDefault()
        // Under the German locale a formatted decimal would use a comma. The expected "0.33" (1/3
        // to two decimals) shows the factor is written with a point regardless, and that with true
        // only the video stream is retimed and mapped.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals(args("ffmpeg -i v.mp4 -filter_complex [0:v]setpts=0.33*PTS[v] -map [v] o.mp4"), FFmpegUtils.changeSpeed("v.mp4", "o.mp4", 3f, true).toList())
        } finally {
            Locale.setDefault(locale)
        }

        val dir = Files.createTempDirectory("speed").toFile()
        val input = File(dir, "in.mp4")
        val out = File(dir, "out.mp4")
        // Generates a 4 s clip holding a 10 fps test pattern and a 4 s sine track, so the file has
        // both a video and an audio stream.
        run("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=10",
            "-f", "lavfi", "-i", "sine=duration=4", input.path)
        // Speed 2 with false retimes both streams, so each should last about 4 / 2 = 2 s. The 0.25
        // s tolerance absorbs frame and packet rounding.
        run(*FFmpegUtils.changeSpeed(input.path, out.path, 2f, false))
        for (stream in listOf("v:0", "a:0")) assertEquals(2.0, duration(out, stream), 0.25)
        dir.deleteRecursively()
    }

    private fun run(vararg cmd: String) {
        // Stdin comes from /dev/null and stderr is merged into stdout, which is read to the end
        // before waitFor. On a nonzero exit that log becomes the assertion message.
        val p = ProcessBuilder(*cmd).redirectInput(File("/dev/null")).redirectErrorStream(true).start()
        val log = p.inputStream.bufferedReader().readText()
        assertEquals(log, 0, p.waitFor())
    }

    private fun duration(file: File, stream: String): Double =
        ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=duration", "-of", "csv=p=0", file.path)
            .start().inputStream.bufferedReader().readText().trim().toDouble()
}
