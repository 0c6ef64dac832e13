/*
 * Holds a download URL, an integer version id and the update content text.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class VersionBean (
    val down_url : String,
    val version_id : Int,
    val update_content : String
) : Serializable
