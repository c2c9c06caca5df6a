package com.quavatix.accountmeter.sdk.external

/**
 * Amalgamated data display class
 */
data class ServiceData(
    val serviceId: String,
    val serviceStatus: ConnectionStatus,
    val lastSyncAttemptTime: Long,
    val lastSuccessfulSyncTime: Long,
    val profilesString: String,
)
