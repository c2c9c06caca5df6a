package com.quavatix.accountmeter.sdk.internal.data

import java.util.Date

/** The viewing_activity table. */
interface ViewingActivityDao {
    /**
     * Returns the service's rows whose date_watched is still NULL.
     */
    suspend fun findUnwatchedByServiceId(serviceId: String): List<ViewingActivity>
    /**
     * Null arguments match only NULL columns. runTimeSecs never decides a match.
     */
    suspend fun findMatchingId(serviceId: String, profile: String?, title: String, mediaId: String?, parentMediaId: String?,
                               dateWatched: Date?, watchTimeSecs: Int?, runTimeSecs: Int?, episodeTitle: String?,
                               episodeNumber: String?, series: String?, channel: String?, device: String?): List<Long>
    suspend fun insertAll(list: List<ViewingActivity>): List<Long>
    /** Stores the rows again as they are now (their saved_to_dgp flag). */
    suspend fun updateAll(list: List<ViewingActivity>)
    /**
     * Returns the rows whose saved_to_dgp is still 0.
     */
    suspend fun getUnsentViewingActivity(): List<ViewingActivity>
}
