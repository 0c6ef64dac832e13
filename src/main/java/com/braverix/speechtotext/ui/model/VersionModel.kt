/*
 * Pairs an integer code and message with a VersionBean carrying the version details.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class VersionModel (
    val code : Int,
    val msg : String,
    val info : VersionBean
) : Serializable
