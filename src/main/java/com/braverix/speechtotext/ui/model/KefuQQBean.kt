/*
 * Holds one qq value as a Long, so it can exceed the Int range.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class KefuQQBean(
    val qq: Long
) : Serializable
