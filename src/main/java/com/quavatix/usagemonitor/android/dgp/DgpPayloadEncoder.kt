package com.quavatix.usagemonitor.android.dgp

/**
 * Encodes secrets and payloads that the SDK sends to the data server, which reverses it: each byte is XORed
 * with the repeating bytes of [KEY]. Encoding twice gives the original back.
 */
object DgpPayloadEncoder {
    private val KEY = "UsageMonitorPayload".toByteArray(Charsets.US_ASCII)

    fun encode(data: ByteArray): ByteArray {
        return ByteArray(data.size) { i -> (data[i].toInt() xor KEY[i % KEY.size].toInt()).toByte() }
    }
}
