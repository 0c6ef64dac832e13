package com.braverix.speechtotext.network.rsa

import java.io.InputStream
import java.security.Key
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * RSA with PKCS1 padding. The public key comes from a PEM ("BEGIN PUBLIC KEY") file.
 */
object RSAUtils {
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    fun loadPublicKey(input: InputStream): PublicKey {
        val pem = input.use { String(it.readBytes(), Charsets.US_ASCII) }
        val body = pem.lines().filter { !it.startsWith("-----") }.joinToString("")
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(body)))
    }

    fun encryptByPublicKey(data: ByteArray, key: PublicKey): ByteArray = run(Cipher.ENCRYPT_MODE, data, key)

    /** Opens a block the server encrypted with its private key. */
    fun decryptByPublicKey(data: ByteArray, key: PublicKey): ByteArray = run(Cipher.DECRYPT_MODE, data, key)

    private fun run(mode: Int, data: ByteArray, key: Key): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, key)
        return cipher.doFinal(data)
    }
}
