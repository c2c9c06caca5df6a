/*
 * Deletes a field, named by a dot-separated path, from nested JSON in place. Objects consume one
 * path segment per level. Arrays apply the unchanged path to every element.
 */
package com.quavatix.accountmeter.sdk.internal.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object JsonFieldRemover {

    /**
     * Example: path "a.b" on {"a":[{"b":1,"c":2},{"b":3}]} gives {"a":[{"c":2},{}]}. Missing keys
     * and non-JSON values end that branch silently, and a JSONException abandons the remaining
     * removal.
     */
    fun removeJsonPath(o: Any, keyPath: String) {
        try {
            if (o is JSONObject) {
                val index = keyPath.indexOf(".")
                if (index == -1) { // last key
                    o.remove(keyPath)
                } else {
                    val key = keyPath.substring(0, index)
                    val rest = keyPath.substring(index+1)
                    for (k in o.keys()) {
                        if (k == key) {
                            val el: Any = o[key]
                            removeJsonPath(el, rest)
                        }
                    }
                }
            } else if (o is JSONArray) {
                for (i in 0 until o.length()) {
                    val el: Any = o[i]
                    removeJsonPath(el, keyPath)
                }
            }
        } catch (_: JSONException) {
        }
    }
}
