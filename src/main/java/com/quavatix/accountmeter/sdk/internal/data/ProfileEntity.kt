package com.quavatix.accountmeter.sdk.internal.data

import java.util.Date

/** A row of the profile table: a profile of a connected service that the panelist shares. */
class ProfileEntity(val serviceId: String, val dateCreated: Date, val profileName: String, val profileId: String, var id: Long = 0)
