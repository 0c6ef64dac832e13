package com.braverix.speechtotext.ffmpeg

import android.os.Handler
import com.braverix.speechtotext.listener.IHandlerListener
import stubs.ffmpeg.FFmpegEngine

/**
 * Runs an ffmpeg command on a worker thread and reports to the screen's Handler:
 * 9012 on begin, 1002 with arg1 = percent while it runs, 1112 (arg1 = exit code, obj = last line) at the end.
 */
class FFmpegHandler(private val mHandler: Handler) {

    fun executeFFmpegCmd(commands: Array<String>) {
        Thread {
            FFmpegEngine.execute(commands, object : IHandlerListener {
                private var mLast = -1

                override fun onBegin() {
                    mHandler.obtainMessage(9012).sendToTarget()
                }

                override fun onProgress(progress: Int, duration: Int) {
                    if (progress != mLast) {
                        mLast = progress
                        mHandler.obtainMessage(1002, progress, duration).sendToTarget()
                    }
                }

                override fun onEnd(resultCode: Int, resultMsg: String?) {
                    mHandler.obtainMessage(1112, resultCode, 0, resultMsg).sendToTarget()
                }
            })
        }.start()
    }
}
