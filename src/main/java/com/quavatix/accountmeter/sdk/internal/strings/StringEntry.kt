package com.quavatix.accountmeter.sdk.internal.strings

/**
 * Single translation of an app string: the locale key and the text for that locale.
 */
data class StringEntry(val key:String, val value:String )
