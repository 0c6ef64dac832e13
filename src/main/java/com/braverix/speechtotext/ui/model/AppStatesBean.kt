/*
 * Holds an integer status plus a free_time that may be null.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class AppStatesBean(
    val status: Int,
    val free_time: Int?
) : Serializable
