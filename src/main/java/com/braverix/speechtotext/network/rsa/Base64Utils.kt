package com.braverix.speechtotext.network.rsa

import java.util.Base64

/**
 * info = Base64(RSA block + AES data). The RSA block is one 2048-bit key's length, 256 bytes.
 */
object Base64Utils {
    private const val RSA_BLOCK = 256

    fun encode(data: ByteArray): String = Base64.getEncoder().encodeToString(data)

    fun base64DecRSA(info: String): ByteArray = Base64.getDecoder().decode(info).copyOfRange(0, RSA_BLOCK)

    fun base64DecAES(info: String): ByteArray = Base64.getDecoder().decode(info).let { it.copyOfRange(RSA_BLOCK, it.size) }
}
