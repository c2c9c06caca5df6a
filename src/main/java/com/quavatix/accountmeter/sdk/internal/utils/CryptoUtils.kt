/*
 * Stateless helpers: encoding bytes as uppercase hex, pulling the RSA modulus and public exponent
 * out of a PEM or bare Base64 X.509 public key, and producing 32 bytes from SecureRandom.
 */
package com.quavatix.accountmeter.sdk.internal.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.RSAPublicKeySpec
import java.security.spec.X509EncodedKeySpec

object CryptoUtils {

    /**
     * Each byte becomes two uppercase hex digits. Formatter adds 256 to negative Byte values, so
     * [0x0A, -1] gives "0AFF", and an empty array gives "".
     */
    fun toHexString(raw: ByteArray): String {
        var result = ""
        for (i in raw.indices) {
            result = result + String.format("%02X", raw[i])
        }
        return result
    }

    /**
     * The values come from BigInteger.toByteArray, which is big-endian two's complement. The
     * modulus therefore usually carries a leading 0x00 byte when its top bit is set. Any decoding
     * or key failure returns null, so a returned pair has non-null elements. Only spaces, \n and
     * \r are stripped before decoding.
     */
    fun parseRsaPublicKey(pemPublicKey: String): Pair<ByteArray?, ByteArray?>? {

        // Remove begin and end clauses if still present
        val replaceStart: String = pemPublicKey.replace("-----BEGIN PUBLIC KEY-----", "")
        val replaceEnd: String = replaceStart.replace("-----END PUBLIC KEY-----", "")

        // Remove spaces
        val replaceSpaces: String = replaceEnd.replace(" ", "")

        // Remove newlines
        val replaceNewLines: String = replaceSpaces.replace("\n", "")

        // Remove carriage returns (just in case)
        val cleanedString: String = replaceNewLines.replace("\r", "")

        try {
            val keyBytes: ByteArray = Base64.decode(cleanedString, Base64.DEFAULT)
            val spec: X509EncodedKeySpec = X509EncodedKeySpec(keyBytes)
            val kf: KeyFactory = KeyFactory.getInstance("RSA")
            val pubKeyFull: PublicKey = kf.generatePublic(spec)
            val keySpec = kf.getKeySpec(pubKeyFull, RSAPublicKeySpec::class.java)
            return Pair(keySpec.modulus.toByteArray(), keySpec.publicExponent.toByteArray())
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * A new SecureRandom is created on every call, and each call yields 256 bits.
     */
    fun generateRandomKey(): ByteArray {
        val seed = ByteArray(32)
        SecureRandom().nextBytes(seed)
        return seed
    }
}
