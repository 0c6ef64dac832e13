/*
 * Encrypts and decrypts UTF-8 text with AES under a raw key byte array. A fresh random key comes
 * from generateKey.
 */
package com.braverix.speechtotext.network.rsa

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128 in ECB mode with PKCS5 padding; the payload is UTF-8 JSON.
 */
object AESUtils {
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    fun generateKey(): SecretKeySpec {
        val generator = KeyGenerator.getInstance("AES")
        // A 128-bit key is 16 bytes.
        generator.init(128)
        return SecretKeySpec(generator.generateKey().encoded, "AES")
    }

    fun encrypt(json: String, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The key array must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        // Padding rounds the output up to the next multiple of 16. A 20-byte JSON gives 32 bytes,
        // and a 16-byte JSON also gives 32.
        return cipher.doFinal(json.toByteArray(Charsets.UTF_8))
    }

    fun decrypt(data: ByteArray, key: ByteArray): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
        // The data length must be a multiple of 16, or doFinal throws IllegalBlockSizeException.
        return String(cipher.doFinal(data), Charsets.UTF_8)
    }
}
