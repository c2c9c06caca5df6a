/*
 * Appends the stored profiles for the bridge's service to a JSONArray the caller supplies and
 * reads afterwards. Each profile becomes an object with profileName and profileId keys.
 */
package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import org.json.JSONArray
import org.json.JSONObject

class ProfileListLoader(
	private val database: AccountMeterDatabase?,
	private val bridge: WebViewBridge,
	private val profilesArray: JSONArray
) {
	suspend fun load() {
		// With no database the array is left unchanged; entries are only ever appended, never
		// cleared.
		val profileDao = database?.getProfileDao() ?: return
		val profiles = profileDao.getServiceProfileList(bridge.serviceProcessor.serviceId)
		for (profile in profiles) {
			val profileData = JSONObject()
			profileData.put("profileName", profile.profileName)
			profileData.put("profileId", profile.profileId)
			profilesArray.put(profileData)
		}
	}
}
