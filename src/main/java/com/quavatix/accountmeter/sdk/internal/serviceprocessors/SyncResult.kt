/*
 * Pairs a sync outcome code with a readable message.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.SyncActivityResult

data class SyncResult(val syncActivityResult: SyncActivityResult, val message: String)
