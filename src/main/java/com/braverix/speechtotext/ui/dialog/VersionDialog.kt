/*
 * Shows a centred update prompt with a single button. The button shows the caller's text and, when
 * tapped, downloads the stored url into FileUtils.getPATH() through DownloadUtils. Download
 * callbacks drive the button and the progress bar. While downloading, the button loses its
 * background and shows the percentage over a visible bar. On success or failure, the yellow
 * rounded background comes back and the bar is hidden again.
 */
package com.braverix.speechtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import com.braverix.speechtotext.R
import com.braverix.speechtotext.listener.IOnDownloadListener
import com.braverix.speechtotext.utils.DownloadUtils
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.Tools

class VersionDialog(context: Context) : Dialog(context, R.style.dialog) {
    /**
     * Only setContent assigns this field, and download() asserts it is non-null, so setContent
     * must run before the install button is tapped.
     */
    private var url: String? = null
    init {
        setContentView(R.layout.dialog_version)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<Button>(R.id.btn_version_install).setOnClickListener {
            download()
        }
    }

    fun setContent(content: String, url: String) {
        findViewById<Button>(R.id.btn_version_install).text = content
        this.url = url
    }

    private fun download() {
        DownloadUtils.getInstance().download(url!!, FileUtils.getPATH(),object :IOnDownloadListener{
            // Success only restores the look; the button keeps its last progress text, and nothing
            // here opens the downloaded path.
            override fun onDownloadSuccess(path: String?) {
                findViewById<Button>(R.id.btn_version_install).background =
                    context.resources.getDrawable(R.drawable.btn_yellow_ffc71f_20radius_shape)
                findViewById<ProgressBar>(R.id.pb_process).visibility = View.INVISIBLE
            }

            override fun onDownloading(progress: Int) {
                findViewById<Button>(R.id.btn_version_install).background =
                    null
                // For example, progress 42 makes the label end in "42%", and the same value is
                // written to the bar.
                findViewById<Button>(R.id.btn_version_install).text =
                    "正在更新${progress}%"
                findViewById<ProgressBar>(R.id.pb_process).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_process).progress = progress
            }

            // Besides the toast, the look is restored as on success, and the label keeps the last
            // progress text.
            override fun onDownloadFailed() {
                Tools.showToast("下载失败")
                findViewById<Button>(R.id.btn_version_install).background =
                    context.resources.getDrawable(R.drawable.btn_yellow_ffc71f_20radius_shape)
                findViewById<ProgressBar>(R.id.pb_process).visibility = View.INVISIBLE
            }
        })
    }
}
