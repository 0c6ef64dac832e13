package com.braverix.speechtotext.utils

import com.braverix.speechtotext.ui.MyApplication
import java.io.File
import java.text.DecimalFormat

/**
 * Cache and file cleaning, sizes and their display.
 */
object DataCleanManager {

    /**
     * Deletes every file under the app's internal cache directory.
     */
    fun cleanInternalCache() {
        deleteFilesByDirectory(MyApplication.instance().cacheDir)
    }

    /**
     * Deletes every file under filePath; the folders themselves stay.
     */
    fun cleanCustomCache(filePath: String) {
        deleteFilesByDirectory(File(filePath))
    }

    private fun deleteFilesByDirectory(directory: File) {
        directory.listFiles()?.forEach {
            if (it.isDirectory) deleteFilesByDirectory(it) else it.delete()
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    fun deleFile(file: File?) {
        if (file == null) {
            return
        }
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleFile(it) }
        }
        file.delete()
    }

    /**
     * Size in bytes of a file, or of everything under a folder.
     */
    fun getFileSize(file: File): Long {
        if (!file.isDirectory) {
            return file.length()
        }
        var size = 0L
        file.listFiles()?.forEach { size += getFileSize(it) }
        return size
    }

    /**
     * For example 0 gives "0B", 1536 gives "1.50KB", 5242880 gives "5.00MB".
     */
    fun formetFileSize(size: Long): String {
        val df = DecimalFormat("0.00")
        return when {
            size <= 0 -> "0B"
            size < 1024 -> "${size}B"
            size < 1048576 -> df.format(size / 1024.0) + "KB"
            size < 1073741824 -> df.format(size / 1048576.0) + "MB"
            else -> df.format(size / 1073741824.0) + "GB"
        }
    }
}
