/*
 * Loads the referenced store from disk; storeRef must already hold a store.
 */
package com.quavatix.accountmeter.sdk.internal.settings

import kotlin.jvm.internal.Ref

class StoreReadJob(
    private val storeRef: Ref.ObjectRef<PersistentStore?>
) {
    suspend operator fun invoke() {
        storeRef.element!!.readFromDisk()
    }
}
