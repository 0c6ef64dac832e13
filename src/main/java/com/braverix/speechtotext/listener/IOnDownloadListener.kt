/*
 * Callbacks for a download, reporting progress values, a result path on success, or failure.
 */
package com.braverix.speechtotext.listener

interface IOnDownloadListener {
    fun onDownloadSuccess(path: String?)
    fun onDownloading(progress: Int)
    fun onDownloadFailed()
}
