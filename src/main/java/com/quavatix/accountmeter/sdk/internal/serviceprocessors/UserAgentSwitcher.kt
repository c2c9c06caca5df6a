package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger

class UserAgentSwitcher(
	private val processor: WebViewBridge,
	private val userAgent: String,
	private val script: String
) {
	fun run() {
		AccountLogger.logVerboseWithDefaults(processor.serviceProcessor.serviceId, "Switching user agent from {1} to {2}", processor.webView.settings.userAgentString, userAgent)
		processor.webView.settings.userAgentString = userAgent
		processor.userAgent = userAgent
		JavaScriptLoginEngine.notifyUserAgentChanged(processor.webView, script, processor.serviceProcessor.connectionState, processor.serviceProcessor.initialSyncPending)
	}
}
