/*
 * Null-tolerant JSONObject readers that return null when the key is absent or holds JSON null.
 * Otherwise they call getInt, getLong or getString, which can still throw when the value cannot be
 * converted.
 */
package com.quavatix.accountmeter.sdk.internal.utils

import org.json.JSONObject

fun JSONObject.getIntOrNull(key: String): Int? = if (has(key) && !isNull(key)) getInt(key) else null
fun JSONObject.getDateWatchedMillis(): Long? = if (has("dateWatchedMillisecondsSinceEpoch") && !isNull("dateWatchedMillisecondsSinceEpoch")) getLong("dateWatchedMillisecondsSinceEpoch") else null
fun JSONObject.getStringOrNull(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null
