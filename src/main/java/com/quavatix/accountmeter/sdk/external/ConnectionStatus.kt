package com.quavatix.accountmeter.sdk.external

/** The state of a service's connection to the panel, stored by name in the service table. */
enum class ConnectionStatus {
    NOT_CONNECTED, CONNECTED, REQUIRES_RECONNECTION, CONNECTIVITY_ISSUE, INTERNAL_ERROR;

    /** Connected, whatever the last sync gave, until the panelist disconnects or must log in again. */
    @get:JvmName("isConnectedValue")
    val isConnected: Boolean
        get() = this != NOT_CONNECTED && this != REQUIRES_RECONNECTION

    /**
     * Without the JvmName, the property's getter and this function would both be isConnected() on
     * the JVM.
     */
    fun isConnected(): Boolean = isConnected
}
