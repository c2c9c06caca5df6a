package com.quavatix.accountmeter.sdk.internal.utils

import java.util.UUID

object UuidGenerator {
    fun generateUuidBytes(): ByteArray {
        val uuidStr = UUID.randomUUID().toString()
        val uuidBytes = uuidStr.toByteArray(Charsets.UTF_8)
        return uuidBytes
    }
}
