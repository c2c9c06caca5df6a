/*
 * Looks up the bridge service's non-expired token for keyName and writes its value into a shared
 * reference the caller reads after load returns.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import kotlin.jvm.internal.Ref

class TokenValueLoader(
	private val resultRef: Ref.ObjectRef<String?>,
	private val database: AccountMeterDatabase?,
	private val bridge: WebViewBridge,
	private val keyName: String
) {
	suspend fun load() {
		val tokenDao = database?.getTokenDao()
		if (tokenDao == null) {
			// The reference is set to null rather than left as it was, so stale values don't
			// survive.
			resultRef.element = null
			return
		}

		val token = tokenDao.getNonExpiredToken(bridge.serviceProcessor.serviceId, keyName)
		resultRef.element = token?.value
	}
}
