/*
 * Pairs an identifier value with its type; only "MobileNumber" gives MOBILE, and any other string
 * gives EMAIL.
 */
package com.quavatix.accountmeter.sdk.internal.network

class ClientIdentifier(type: String, value: String) {
    val type: ClientIdentifierType = if (type == "MobileNumber") ClientIdentifierType.MOBILE else ClientIdentifierType.EMAIL
    val value: String

    init {
        this.value = value
    }

}
