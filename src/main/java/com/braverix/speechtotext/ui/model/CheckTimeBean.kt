/*
 * Wraps a single integer time value in a serializable class.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class CheckTimeBean(
    val time: Int
) : Serializable
