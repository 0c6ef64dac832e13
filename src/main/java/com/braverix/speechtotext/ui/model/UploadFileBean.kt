/*
 * Holds one task id string; Serializable lets the object be written with Java serialization.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class UploadFileBean (
    val task_id : String
) : Serializable
