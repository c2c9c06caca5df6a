/*
 * Switches the bridge's WebView to a new user-agent string and tells the login engine, passing the
 * script, connection state and pending-initial-sync flag.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger

class UserAgentSwitcher(
	private val bridge: WebViewBridge,
	private val userAgent: String,
	private val script: String
) {
	fun run() {
		// The old value is read for the log here, so this must run before the setting is
		// overwritten.
		AccountLogger.logVerboseWithDefaults(bridge.serviceProcessor.serviceId, "Switching user agent from {1} to {2}", bridge.webView.settings.userAgentString, userAgent)
		bridge.webView.settings.userAgentString = userAgent
		bridge.userAgent = userAgent
		JavaScriptLoginEngine.notifyUserAgentChanged(bridge.webView, script, bridge.serviceProcessor.connectionState, bridge.serviceProcessor.initialSyncPending)
	}
}
