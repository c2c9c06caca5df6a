package com.quavatix.usagemonitor.android.utils

import org.json.JSONObject
import java.util.Date

/**
 * A timestamp of an event: the virtual (server-corrected) time, the device's own clock at the same moment,
 * the reference code of the event and its place in the global event sequence.
 */
class VirtualDate(val virtualTime: Long, val deviceTime: Long, val eventRef: Int, val eventCounter: Long) {

    fun appendToJson(obj: JSONObject, key: String) {
        val json = JSONObject()
        json.put("time", DateFormatter.format(Date(virtualTime)))
        json.put("deviceTime", DateFormatter.format(Date(deviceTime)))
        json.put("ref", eventRef)
        json.put("counter", eventCounter)
        obj.put(key, json)
    }
}
