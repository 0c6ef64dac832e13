/*
 * Collects request parameters in two concurrent maps: string values go to the URL map and files to
 * the file map, chosen by which put overload is called.
 */
package com.braverix.speechtotext.network.request

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class RequestParams {
    var urlParams = ConcurrentHashMap<String, String>()
    var fileParams = ConcurrentHashMap<String, Any>()

    constructor() {}

    constructor(source: Map<String, String>) {
        for ((key, value) in source) {
            put(key, value)
        }
    }

    fun put(key: String, value: String) {
        urlParams[key] = value
    }

    fun put(key: String, value: File) {
        fileParams[key] = value
    }
}
