/*
 * Keeps the family user list in its own store and rebuilds it from the JSON held under
 * userFamilyMembers in PassiveSettings whenever that key changes. numUsers counts the users, idN
 * maps index N to a user id, and nameX, avatarIdX, collectsDataX and currentlyActiveX hold the
 * fields for id X. A rebuild keeps which users were active, and both a rebuild and setUserActive
 * announce changes by local broadcast. The single instance sets its defaults, registers as an
 * observer and does the first load when the class is initialized.
 */
package com.quavatix.usagemonitor.android.settings

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.monitors.person.User
import com.quavatix.usagemonitor.android.receivers.SharedModeController
import org.json.JSONArray
import org.json.JSONObject

class UserSettingsStore private constructor() : BaseSettings(
        BaseSettings.USER_SETTINGS_STORE_NAME
), SetListener {
    fun getUserCount(): Int {
        return getInteger("numUsers")
    }

    fun getUsers(
            includeActiveUsers: Boolean,
            includeInactiveUsers: Boolean
    ): ArrayList<User> {
        val list: ArrayList<User> = ArrayList()
        // Walks indices 0 to numUsers-1 and skips an index with no id, or an id with no name.
        val userCount = getInteger("numUsers")
        for (i in 0 until userCount) {
            val userId = getString("id" + i)
            if (userId != null) {
                val userName = getString("name" + userId)
                if (userName != null) {
                    val avatarId = getInteger("avatarId" + userId)
                    val canBeMonitored = getBoolean(
                            "collectsData" + userId
                    )
                    val active = getBoolean(
                            "currentlyActive" + userId
                    )
                    val user = User(
                            userId, userName, avatarId, canBeMonitored, active
                    )
                    // A user is added only if its active state matches a flag: with
                    // includeActiveUsers false and includeInactiveUsers true, an active user is
                    // left out.
                    if (user.isCurrentlyActive && includeActiveUsers) {
                        list.add(user)
                    } else if (!user.isCurrentlyActive && includeInactiveUsers) {
                        list.add(user)
                    }
                }
            }
        }

        return list
    }

    override fun onSetChanged(keysAffected: Set<String>) {
        // Only a change to userFamilyMembers triggers a rebuild; changes to other PassiveSettings
        // keys are ignored.
        if (keysAffected.contains("userFamilyMembers")) {
            loadUsersFromJson(PassiveSettings.getString("userFamilyMembers"))
        }
    }

    /*
     *      Expected entry schema:
     *        {
     *        "id": "...",
     *        "name": "...",
     *        "avatarId": 1,
     *        "collectsData": true
     *        }
     */
    private fun loadUsersFromJson(usersJson: String?) {
        try {
            // A null or empty string becomes an empty array, so the rebuild stores numUsers as 0.
            val users: JSONArray = if (TextUtils.isEmpty(usersJson)) {
                JSONArray()
            } else {
                JSONArray(usersJson)
            }

            // Active ids are collected before resetToDefaults, which in this class runs
            // createDefaults(true) and so calls clearAll on a batch for this store.
            val activeUserIds = HashSet<String?>()
            val storedUserCount = getInteger("numUsers")
            // First: grab the ids of the users flagged as active from the stored list.
            for (i in 0 until storedUserCount) {
                val id = getString("id" + i)
                if (id != null && getBoolean("currentlyActive" + id)) {
                    activeUserIds.add(id)
                }
            }

            this.resetToDefaults()
            val editor = editor
            var foundActive = false
            // All writes go through one editor and are committed below; an exception before that
            // point skips the commit and both broadcasts.
            editor["numUsers"] = users.length()
            users.length().let {
                for (i in 0 until users.length()) {
                    val user: JSONObject = users.getJSONObject(i)
                    val userId = user.getString("id")
                    val currentlyActive = user.getBoolean(
                            "collectsData"
                    )
                    editor["id" + i] = userId
                    editor["name" + userId] = user.getString(
                            "name"
                    )
                    editor["avatarId" + userId] = user.getInt(
                            "avatarId"
                    )
                    editor["collectsData" + userId] = currentlyActive
                    // A user stays active only if its id was active before: with ids a, b and c
                    // and only b active earlier, b is active and a and c are not.
                    editor["currentlyActive" + userId] = activeUserIds.contains(userId)
                    if (activeUserIds.contains(userId)) {
                        foundActive = true
                    }
                }
            }

            // If none of the previously active users is in the new list, mark the first user active.
            if (users.length() > 0 && !foundActive) {
                val defaultUser = users.getJSONObject(0)
                editor.set(
                        "currentlyActive" + defaultUser.getString("id"),
                        true
                )
            }

            editor.commit()
            val context = ContextProvider.getApplicationContext()
            SharedModeController.refreshService(context)
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("ACTION_USER_LIST_UPDATED")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun postSettingsChangedEvent(
            keysAffected: Set<String>
    ) {
    }

    override fun createDefaults(replaceExisting: Boolean) {
        // With replaceExisting the batch is cleared before the commit; no values are set on the
        // batch here.
        val defaults = SettingsBatch(persistentStore)
        if (replaceExisting) {
            defaults.clearAll()
        }
        defaults.commit()
    }

    /*
     * User management
     */
    fun setUserActive(user: User, active: Boolean) {
        user.isCurrentlyActive = active

        // The store is written only if the user's id is among the idN entries, but the User object
        // is already updated and the broadcast below is sent either way.
        val userCount = getInteger("numUsers")
        for (i in 0 until userCount) {
            val userId = getString("id" + i)
            if (userId == user.id) {
                val editor = editor
                editor["currentlyActive" + userId] = active
                editor.commit()
                break
            }
        }

        val intent = Intent("ACTION_USER_CHANGE")
        intent.putExtra(
                "EXTRA_USER_CHANGE_USER_ID",
                user.id
        )
        intent.putExtra(
                "EXTRA_USER_CHANGE_STATE",
                if (active) 0 else 1
        )
        intent.putExtra(
                "EXTRA_USER_CAN_MONITOR",
                user.canBeMonitored
        )
        LocalBroadcastManager.getInstance(
                ContextProvider.getApplicationContext()
        ).sendBroadcast(
                intent
        )
    }

    companion object {
        /*
    * Settings manager - singleton instance
    */
        @JvmField
        val instance: UserSettingsStore = UserSettingsStore()

        /**
         * Runs once on first use of the class: createDefaults(false) commits without clearing,
         * then the instance subscribes to PassiveSettings changes and loads the current list.
         */
        init {
            instance.createDefaults(false)
            PassiveSettings.addObserver(instance)
            instance.loadUsersFromJson(
                    PassiveSettings.getString("userFamilyMembers")
            )
        }
    }
}
