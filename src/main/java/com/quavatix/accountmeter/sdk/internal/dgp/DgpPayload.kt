package com.quavatix.accountmeter.sdk.internal.dgp

/** A DGP's JSON as the bytes that are stored and uploaded: UTF-8, encoded with the protocol key. */
class DgpPayload(private val json: String) {
    fun toByteArray(): ByteArray? = TotpCodec.encode(json.toByteArray(Charsets.UTF_8))

    companion object {
        // The ASCII bytes of this text, repeated over the data by TotpCodec.
        val key: ByteArray = "AccountMeterPayload".toByteArray(Charsets.US_ASCII)
    }
}
