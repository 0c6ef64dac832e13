/*
 * Pairs a code and message with a nullable SendsmsBean, which carries its own separate code.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class SendsmsModel(
    val code: Int,
    val msg: String,
    val info: SendsmsBean?
) : Serializable
