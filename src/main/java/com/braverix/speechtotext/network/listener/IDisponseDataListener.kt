/*
 * Receives either a parsed success result or a failure reason.
 */
package com.braverix.speechtotext.network.listener

import java.io.IOException

interface IDisponseDataListener {
    @Throws(IOException::class)
    fun onSuccess(resultObj: Any?)
    fun onFailure(reasonObj: Any?)
}
