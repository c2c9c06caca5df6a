package com.quavatix.usagemonitor.android.monitors.person

/** A member of the panelist's household who shares the device (shared mode). */
class User(val id: String, val username: String, val avatarId: Int, val canBeMonitored: Boolean, var isCurrentlyActive: Boolean)
