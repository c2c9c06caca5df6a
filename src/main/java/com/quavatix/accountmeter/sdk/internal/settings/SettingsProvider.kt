package com.quavatix.accountmeter.sdk.internal.settings

/** A holder of the SDK's session-level settings. */
interface SettingsProvider
