/*
 * Wraps code and msg around an AppStatesBean; info is nullable, so readers must handle null.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class AppStatesModel(
    val code: Int,
    val msg: String,
    val info: AppStatesBean?
) : Serializable
