package com.quavatix.accountmeter.sdk.internal.network

/** The outcome of a registration. */
enum class ApiStatus { SUCCESSFUL, INVALID_RESPONSE, INVALID_CREDENTIALS, NETWORK_ERROR, UNKNOWN_ERROR, AMBIGUOUS_CLIENT }

/**
 * The two kinds of client identifier.
 */
enum class ClientIdentifierType { MOBILE, EMAIL }
