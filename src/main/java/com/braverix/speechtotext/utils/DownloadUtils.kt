/*
 * Streams a URL's body into a file on an OkHttp background thread and posts every outcome to the
 * main looper. One lazily created instance shares a single client and handler across all
 * downloads. A call reports onDownloading values while bytes arrive, then onDownloadSuccess with
 * the file's path. It reports onDownloadFailed instead on a network error, a non-2xx reply, a
 * missing body or an IOException while writing.
 */
package com.braverix.speechtotext.utils

import android.os.Handler
import android.os.Looper
import com.braverix.speechtotext.listener.IOnDownloadListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads a URL into a folder with OkHttp. The listener is called on the main thread, since it
 * updates views.
 */
class DownloadUtils private constructor() {
    /**
     * One client serves every download, so OkHttp's connection pool and dispatcher threads are
     * shared.
     */
    private val okHttpClient = OkHttpClient()
    /**
     * Every listener call goes through this handler, so it runs on the main thread whatever thread
     * OkHttp used.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private var downloadUtils: DownloadUtils? = null

        fun getInstance(): DownloadUtils {
            if (downloadUtils == null) {
                downloadUtils = DownloadUtils()
            }
            return downloadUtils!!
        }
    }

    /**
     * The file keeps the URL's last path segment as its name, e.g. ".../app-v2.apk" lands in
     * saveDir as app-v2.apk. Progress is reported in whole percent, each value once.
     */
    fun download(url: String, saveDir: String, listener: IOnDownloadListener) {
        val request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { listener.onDownloadFailed() }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                // isSuccessful means a 2xx code; otherwise the response is closed and no file is
                // created.
                if (!response.isSuccessful || body == null) {
                    response.close()
                    mainHandler.post { listener.onDownloadFailed() }
                    return
                }
                try {
                    val file = File(FileUtils.mkDir(saveDir), call.request().url().pathSegments().last())
                    // contentLength is -1 when the size is unknown; then every progress value is
                    // 0, so a single onDownloading(0) is posted.
                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buf = ByteArray(8192)
                            var sum = 0L
                            var last = -1
                            var len = input.read(buf)
                            while (len != -1) {
                                output.write(buf, 0, len)
                                sum += len
                                // Example: with total 20000, the first 8192-byte read gives
                                // 8192*100/20000 = 40, so 40 is posted; reads that leave the
                                // percent unchanged post nothing.
                                val progress = if (total > 0) (sum * 100 / total).toInt() else 0
                                if (progress != last) {
                                    last = progress
                                    // progress is a new val each pass, so each posted lambda keeps
                                    // its own value even if the loop has moved on.
                                    mainHandler.post { listener.onDownloading(progress) }
                                }
                                len = input.read(buf)
                            }
                        }
                    }
                    // Posted only after use has closed both streams, so the file is complete when
                    // the listener gets its path.
                    mainHandler.post { listener.onDownloadSuccess(file.absolutePath) }
                } catch (e: IOException) {
                    mainHandler.post { listener.onDownloadFailed() }
                }
            }
        })
    }
}
