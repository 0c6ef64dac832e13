/*
 * Holds one user's account fields, token, time values and counters; every property is var, so
 * holders can change them in place after construction.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class UserBean(
    var id: Int,
    var username: String,
    var token: String,
    var expiry_time: Long,
    var vip_remaining_time: Long,
    var vip_end_time: Long,
    var free_times: Int,
    var vip_times : Long,
    var loginType: Int,
    var name : String,
    var iconurl : String
): Serializable
