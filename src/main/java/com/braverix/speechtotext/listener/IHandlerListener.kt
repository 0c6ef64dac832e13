/*
 * Callback contract for a task's start, its progress updates and its final result code.
 */
package com.braverix.speechtotext.listener

interface IHandlerListener {
    fun onBegin()
    fun onEnd(resultCode: Int, resultMsg: String?)
    fun onProgress(progress: Int, duration: Int)
}
