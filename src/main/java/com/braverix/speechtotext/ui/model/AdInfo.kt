/*
 * Groups the ad entries in a list with an integer show_type.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable
import java.util.ArrayList

data class AdInfo(
    val show_type: Int,
    val ad_data: ArrayList<AdBean>
) : Serializable
