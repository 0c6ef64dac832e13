/*
 * Holds a button's id, name and image (0 by default) plus a mutable checked flag.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class ButtonModel(
    val id: Int,
    val name: String,
    val img: Int = 0,
    var checked: Boolean = false
) : Serializable
