/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as hex through
 * CryptoKeyProvider.toHex. If the algorithm is unavailable, it logs the error and returns null.
 */
package com.quavatix.usagemonitor.android.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Hasher {
    // the resulting SHA-256 hex string will be 64 character length 
    fun sha256Hex(data: String): String? {
        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(data.toByteArray())
            return CryptoKeyProvider.toHex(md.digest())
        } catch (ex: NoSuchAlgorithmException) {
            RMLog.logE("SHA-256 failed ${ex.message}")
        }

        return null
    }
}
