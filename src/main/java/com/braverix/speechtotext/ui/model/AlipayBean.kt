/*
 * Holds the fields of an app-pay trade response, all typed as String, so total_amount and
 * timestamp stay unparsed text here.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class AlipayBean(
    val code: String,
    val msg: String,
    val app_id: String,
    val auth_app_id: String,
    val charset: String,
    val timestamp: String,
    val out_trade_no: String,
    val total_amount: String,
    val trade_no: String,
    val seller_id: String
) : Serializable
