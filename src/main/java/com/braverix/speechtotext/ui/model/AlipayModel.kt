/*
 * Pairs the trade response with its sign and sign_type strings; nothing here verifies them.
 */
package com.braverix.speechtotext.ui.model

import java.io.Serializable

data class AlipayModel(
    val alipay_trade_app_pay_response: AlipayBean,
    val sign: String,
    val sign_type: String
) : Serializable
