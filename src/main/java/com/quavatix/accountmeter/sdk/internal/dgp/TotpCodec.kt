package com.quavatix.accountmeter.sdk.internal.dgp

/**
 * Encodes the registration nonce for the data server, which reverses it: each byte is XORed with the repeating
 * bytes of [DgpPayload.key]. Encoding twice gives the original back.
 */
object TotpCodec {
    fun encode(data: ByteArray): ByteArray {
        val key = DgpPayload.key
        // The output has the same length as the input. Example: with this 19-byte key, data byte
        // 19 is XORed with key byte 0.
        return ByteArray(data.size) { i -> (data[i].toInt() xor key[i % key.size].toInt()).toByte() }
    }
}
