/*
 * Hashes the UTF-8 bytes of a string with SHA-256 and returns the 32-byte digest as 64 uppercase
 * hex characters. It returns null only if the algorithm is unavailable.
 */
package com.quavatix.accountmeter.sdk.internal.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Hasher {

    fun sha256(data: String): String? {
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(data.toByteArray())
            val mdb = md.digest()
            CryptoUtils.toHexString(mdb)
        } catch (e: NoSuchAlgorithmException) {
            Logger.logDebug("SHA-256 failed " + e.message)
            null
        }
    }
}
