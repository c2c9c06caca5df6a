/*
 * Returns the 36-character text form of a random UUID as UTF-8 bytes, not its 16 raw bytes.
 */
package com.quavatix.accountmeter.sdk.internal.utils

import java.util.UUID

object UuidGenerator {
    fun generateUuidBytes(): ByteArray {
        return UUID.randomUUID().toString().toByteArray(Charsets.UTF_8)
    }
}
