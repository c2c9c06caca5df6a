/*
 * Runs the manifest's database refresh on the Default dispatcher, suspending the caller until it
 * finishes.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DispatchedStartupRunner {
	suspend fun run() {
		withContext(Dispatchers.Default) {
			ServiceProcessorManifest.refreshServicesFromDatabase()
		}
	}
}
