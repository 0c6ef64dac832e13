/*
 * Carries a code and message with an info payload that may be any type or null.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class CommonModel(
    val code: Int,
    val msg: String,
    val info: Any?
): Serializable
