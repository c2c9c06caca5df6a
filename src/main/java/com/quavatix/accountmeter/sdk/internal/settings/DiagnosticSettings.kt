package com.quavatix.accountmeter.sdk.internal.settings

/**
 * DiagnosticSettings
 *
 * Exposes all settings stored within the "rushsdk_DiagnosticSettings" store.
 *
 */
public object DiagnosticSettings : BaseSettings("rushsdk_DiagnosticSettings")
{
	init
	{
		applyDefaults(reset = false)
	}

	override fun notifyKeysChanged(keysAffected: Set<String>) {
		// Nothing here by default.
	}

	/**
	 * There are no defaults. With reset, the store is only cleared.
	 */
	override fun applyDefaults(reset: Boolean) {
		val m = StoreEditor(store)

		if (reset) {
			m.reset()
		}

        // Nothing here by default.

		m.apply()
	}
}
