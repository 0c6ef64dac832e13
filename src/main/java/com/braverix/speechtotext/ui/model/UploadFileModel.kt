/*
 * Pairs an integer code and message with an UploadFileBean carrying the task id.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class UploadFileModel (
    val code : Int,
    val msg : String,
    val info : UploadFileBean
) : Serializable
