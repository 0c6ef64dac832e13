/*
 * Pairs a code and message with a nullable UserBean, so info may be absent.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class LoginModel(
    val code: Int,
    val msg: String,
    val info: UserBean?
): Serializable
