/*
 * Wraps a single integer code in a serializable class.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class SendsmsBean(
    val code: Int
) : Serializable
