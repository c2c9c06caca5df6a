package com.quavatix.usagemonitor.android.utils

/** Byte helpers for keys and hashes. */
object CryptoKeyProvider {
    fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
