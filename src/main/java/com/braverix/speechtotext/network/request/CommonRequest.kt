/*
 * Builds OkHttp POST requests from a RequestParams. createPostRequest sends only the string params
 * as a form body. createMultiPostRequest sends them as multipart fields, followed by each file
 * param as a binary part. Neither method sends the request itself.
 */
package com.braverix.speechtotext.network.request

import java.io.File
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

object CommonRequest {
    /** POST with a form body of the string params. */
    fun createPostRequest(url: String, params: RequestParams): Request {
        // Fields are added in the iteration order of urlParams, so that order is the order they
        // appear in the body.
        val body = FormBody.Builder()
        for ((key, value) in params.urlParams) {
            body.add(key, value)
        }
        return Request.Builder().url(url).post(body.build()).build()
    }

    /** Multipart POST: the string params as fields, then the files of fileParams. */
    fun createMultiPostRequest(url: String, params: RequestParams): Request {
        // The FORM type sends the body as multipart/form-data, the form a server expects for file
        // uploads.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in params.urlParams) {
            body.addFormDataPart(key, value)
        }
        for ((key, value) in params.fileParams) {
            // Every fileParams value must be a File; any other value throws ClassCastException
            // before the request is built.
            val file = value as File
            // Each part's filename is the file's own name, and its type is always
            // application/octet-stream, whatever the file holds.
            body.addFormDataPart(key, file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        }
        return Request.Builder().url(url).post(body.build()).build()
    }
}
