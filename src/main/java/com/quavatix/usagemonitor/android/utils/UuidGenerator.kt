/*
 * Returns a random UUID's text form as UTF-8 bytes, not its raw bytes.
 */
package com.quavatix.usagemonitor.android.utils

import java.util.UUID

object UuidGenerator {
    fun randomUuidBytes(): ByteArray {
        return UUID.randomUUID().toString().toByteArray()
    }
}
