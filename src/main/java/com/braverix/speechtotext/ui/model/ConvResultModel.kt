/*
 * Pairs a code and message with a ConvResultBean info that can never be null.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class ConvResultModel(
    val code: Int,
    val msg: String,
    val info: ConvResultBean
) : Serializable
