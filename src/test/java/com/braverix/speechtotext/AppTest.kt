package com.braverix.speechtotext

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.braverix.speechtotext.ui.model.UserBean
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.host.Host
import stubs.host.MediaScanner
import stubs.server.ApiServer

/** Runs the app as the start does: the server stand-in as the JVM's proxy, the host parts installed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.braverix.speechtotext.ui.MyApplication::class, shadows = [MediaScanner::class])
abstract class AppTest {
    companion object {
        lateinit var server: ApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            if (!::server.isInitialized) server = ApiServer.start().also { it.useAsProxy() }
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app's objects outlive each test's Application: point them at this one's preferences. */
    @Before
    fun installHost() {
        SharedPreferencesUtils.preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(app)
        java.io.File(com.braverix.speechtotext.utils.FileUtils.PATH).deleteRecursively()
        com.braverix.speechtotext.db.DBManager.getInstance(app).deleteAudioAll()
        Host.install(app)
    }

    /** A click as a person makes it, more than the fast-click filter's second after the last one. */
    fun tap(view: android.view.View) {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.braverix.speechtotext.utils.Tools::class.java, "lastClickTime", 0L)
        view.performClick()
    }

    /** Lets the main looper run, in real time, until [done] holds; fails after [ms]. */
    fun waitFor(ms: Long = 20000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** The next activity the app started, or null. */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Logs a phone user in on the server with a fresh SMS code and stores it as the app's login does. */
    fun loggedIn(phone: String = "13800138000"): UserBean {
        var bean: UserBean? = null
        com.braverix.speechtotext.network.https.HttpsManager.sendSms(phone, listener { })
        waitFor(what = "sms code") { server.smsCodes()[phone] != null }
        com.braverix.speechtotext.network.https.HttpsManager.login(phone, server.smsCodes()[phone]!!, 1, "",
            listener { bean = (it as com.braverix.speechtotext.ui.model.LoginModel).info })
        waitFor(what = "login") { bean != null }
        SharedPreferencesUtils.userBean = bean!!
        SharedPreferencesUtils.isLogined = true
        return bean!!
    }

    /** Makes a media file with ffmpeg (lavfi [source], e.g. "sine=frequency=440:duration=10"), puts it on the phone
     *  under [dir] (an Environment.DIRECTORY_*) and scans it into the media store. */
    fun onPhone(name: String, source: String, dir: String = android.os.Environment.DIRECTORY_MUSIC, vararg extra: String) =
        media(java.io.File(android.os.Environment.getExternalStoragePublicDirectory(dir), name), source, *extra)

    /** Makes [file] the same way, anywhere on the phone, and scans it. */
    fun media(file: java.io.File, source: String, vararg extra: String): java.io.File {
        file.parentFile!!.mkdirs()
        run("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i", source, *extra, file.path)
        scan(file)
        return file
    }

    /** espeak-ng's voice saying [text], as a WAV on the phone's Music folder, scanned. */
    fun spoken(name: String, text: String): java.io.File {
        val file = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC).apply { mkdirs() }, name)
        run("espeak-ng", "-v", "en-us+m3", "-s", "140", "-w", file.path, text)
        scan(file)
        return file
    }

    fun scan(file: java.io.File) {
        var done = false
        android.media.MediaScannerConnection.scanFile(app, arrayOf(file.path), null) { _, _ -> done = true }
        waitFor(what = "scan of $file") { done }
    }

    fun run(vararg cmd: String) {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        if (p.waitFor() != 0) throw AssertionError("${cmd.joinToString(" ")}: $out")
    }

    /** The duration ffprobe reads, in seconds. */
    fun probe(file: java.io.File): Double = stubs.host.Host.durationMs(file) / 1000.0

    /** Runs [block] with no network: the proxies point at a closed port and no pooled connection is left. */
    fun offline(block: () -> Unit) {
        val ports = listOf("http.proxyPort", "https.proxyPort").associateWith { System.getProperty(it) }
        val closed = java.net.ServerSocket(0).use { it.localPort }.toString()
        ports.keys.forEach { System.setProperty(it, closed) }
        okHttp.connectionPool().evictAll()
        try { block() } finally { ports.forEach { (key, port) -> System.setProperty(key, port) } }
    }

    private val okHttp: okhttp3.OkHttpClient get() = org.robolectric.util.ReflectionHelpers.getStaticField(
        com.braverix.speechtotext.network.CommonOkHttpClient::class.java, "mOkHttpClient")

    /** Waits until no request is in flight and every reply has reached its listener, so none arrives later. */
    fun requestsDone() {
        waitFor(what = "requests in flight") { okHttp.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** How many java.util.Timer threads are alive, such as the players' tick timers. */
    fun timerThreads() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") }

    fun listener(onSuccess: (Any?) -> Unit) = object : com.braverix.speechtotext.network.listener.IDisponseDataListener {
        override fun onSuccess(resultObj: Any?) = onSuccess(resultObj)
        override fun onFailure(reasonObj: Any?) = throw AssertionError("request failed: $reasonObj")
    }
}
