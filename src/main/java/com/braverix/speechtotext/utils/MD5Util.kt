package com.braverix.speechtotext.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes, e.g. "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    fun string2MD5(inStr: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(inStr.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
