/*
 * Adapts a no-argument callback to receive sync results; the result itself is ignored.
 */
package com.quavatix.accountmeter.sdk.external

import com.quavatix.accountmeter.sdk.internal.serviceprocessors.SyncResult

class CallbackAdapter(
    val callback: () -> Unit,
) {
    fun onResult(result: SyncResult) {
        callback()
    }
}
