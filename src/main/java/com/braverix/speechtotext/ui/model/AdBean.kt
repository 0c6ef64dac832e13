/*
 * Holds one ad entry's subtitle, link and image as non-null strings.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class AdBean(
    val ad_subtitle: String,
    val ad_link: String,
    val ad_img: String
) : Serializable
