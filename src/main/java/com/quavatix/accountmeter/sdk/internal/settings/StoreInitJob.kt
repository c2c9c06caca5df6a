/*
 * Runs StoreReadJob in an IO-dispatcher coroutine and suspends until it finishes, so callers
 * continue only after the disk read.
 */
package com.quavatix.accountmeter.sdk.internal.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class StoreInitJob(
    private val storeRef: Ref.ObjectRef<PersistentStore?>
) {
    suspend operator fun invoke() = CoroutineScope(Dispatchers.IO)
        .launch {
        StoreReadJob(storeRef)
            .invoke()
    }.join()
}
