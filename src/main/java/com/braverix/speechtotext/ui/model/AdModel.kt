/*
 * Wraps one non-null AdInfo payload with an integer code and a message.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class AdModel(
    val code: Int,
    val msg: String,
    val info: AdInfo
) : Serializable
