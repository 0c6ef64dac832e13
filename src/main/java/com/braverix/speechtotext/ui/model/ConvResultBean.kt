/*
 * Carries an integer status, a result string and a task_id string together.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class ConvResultBean(
    val status: Int,
    val result: String,
    val task_id: String
): Serializable
