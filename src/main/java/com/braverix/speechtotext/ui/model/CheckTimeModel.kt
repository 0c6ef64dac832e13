/*
 * Pairs a code and message with a CheckTimeBean info that can never be null.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class CheckTimeModel(
    val code: Int,
    val msg: String,
    val info: CheckTimeBean
) : Serializable
