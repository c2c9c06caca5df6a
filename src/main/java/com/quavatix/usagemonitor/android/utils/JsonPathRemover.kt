package com.quavatix.usagemonitor.android.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonPathRemover {

    // This will remove the JSON object the path points to.
    private fun removeAtPath(json: Any, path: String) {
        // The path is dot separated. Arrays apply the same remaining path to every element, e.g.
        // "a.b" on {"a":[{"b":1},{"b":2}]} removes both "b" keys. Missing keys and JSON errors
        // leave the object unchanged.
        try {
            if (json is JSONObject) {
                val index = path.indexOf(".")
                if (index == -1) {
                    // path is a simple key, remove it
                    json.remove(path)
                } else {
                    val key = path.substring(0, index)
                    val tail = path.substring(index + 1)
                    json.keys().forEach {
                        if (it == key) {
                            removeAtPath(json.get(key), tail)
                        }
                    }
                }
            } else if (json is JSONArray) {
                for (i in 0 until json.length()) {
                    removeAtPath(json.get(i), path)
                }
            }
        } catch (je: JSONException) {
            // noop
        }
    }

    // Remove any JSON objects that each path points to from the JSON object.
    // Each path just represents a different JSON object
    private fun removeAtPaths(json: Any?, paths: Array<String>?) {
        if (json != null && paths != null && paths.isNotEmpty()) {
            paths?.forEach {
                removeAtPath(json, it)
            }
        }
    }


    // Removes the objects each path points to from the given JSON object
    fun remove(json: JSONObject?, paths: Array<String>?) {
        // Edits json in place. A null object, null paths or empty paths do nothing.
        removeAtPaths(json, paths)
    }
}
