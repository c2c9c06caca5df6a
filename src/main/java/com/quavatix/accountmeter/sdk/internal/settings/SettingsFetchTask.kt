/*
 * Fetches settings for an account token from the URL stored under urlGetSettings, sending the
 * stored revision. It writes every returned value that differs from the store and then notifies
 * the settings of the changed keys. It returns true without fetching when no token is given, false
 * when no URL is stored, and otherwise the response's success flag.
 */
package com.quavatix.accountmeter.sdk.internal.settings

import com.quavatix.accountmeter.sdk.internal.network.AbstractGetRequest
import com.quavatix.accountmeter.sdk.internal.network.MapResponse
import com.quavatix.accountmeter.sdk.internal.network.RevisionRequest
import java.util.concurrent.Callable

class SettingsFetchTask(private val settings: AccountMeterSettings, private val accountToken: String?) :
    Callable<Boolean> {
    override fun call(): Boolean {
        if (accountToken.isNullOrEmpty()) {
            return true
        }
        val success: Boolean
        var data: Map<String, String>?
        var url: String = "null"
        var revision:Int = -1
        with(settings) {
            // getInteger gives -1 when no revision is stored or when the stored value is not a
            // number.
            revision = store.getInteger("revision")
            url = store.getString("urlGetSettings") ?: return false
        }
        val response = AbstractGetRequest.fetch(url, RevisionRequest(url,accountToken, revision).params)

        val parsedResponse = MapResponse(response)
        success = parsedResponse.success
        data = parsedResponse.data
        if (success && data != null) {
            val keysChanged = HashSet<String>()
            with(settings) {
                val editor = StoreEditor(store)
                data.keys.forEach { key: String ->
                    val value = data[key] as String?
                    if (value == null) {
                    } else {
                        val existingValue = store.getString(key)
                        if (existingValue != null && existingValue == value) {
                            return@forEach
                        }
                        keysChanged.add(key)
                        editor.putString(key, value)
                    }
                }
                // Nothing is written or notified when every returned value equals the stored one.
                if (keysChanged.size > 0) {
                    editor.apply()
                    notifyKeysChanged(keysChanged)
                }
            }
        }
        return success;
    }

}
