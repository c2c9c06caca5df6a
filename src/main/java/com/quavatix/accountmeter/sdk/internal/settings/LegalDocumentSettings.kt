package com.quavatix.accountmeter.sdk.internal.settings

/**
 * LegalDocumentSettings
 *
 * Exposes all settings stored within the "rushsdk_LegalDocumentSettings" store.
 *
 */
public object LegalDocumentSettings : BaseSettings("rushsdk_LegalDocumentSettings")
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
