package com.quavatix.supportlib

/**
 * Stand-in for the push-message service: its token comes from Google's servers with the project's own
 * Firebase configuration, neither of which this build has, so no token is fetched and the settings keep none.
 */
object Firebase {
    fun updateFirebaseTokenAsync() {}
}
