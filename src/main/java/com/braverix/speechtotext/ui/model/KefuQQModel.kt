/*
 * Pairs a code and message with a nullable KefuQQBean, so info may be absent.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class KefuQQModel(
    val code: Int,
    val msg: String,
    val info: KefuQQBean?
) : Serializable
