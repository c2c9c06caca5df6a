package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import android.os.SystemClock
import android.webkit.WebView
import com.quavatix.accountmeter.sdk.external.CallbackAdapter
import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.Service
import com.quavatix.accountmeter.sdk.internal.data.SyncMode
import com.quavatix.accountmeter.sdk.internal.data.SyncTrigger
import com.quavatix.accountmeter.sdk.internal.data.ViewingActivity
import com.quavatix.accountmeter.sdk.internal.settings.TimeCorrectionSettings
import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState
import com.quavatix.accountmeter.sdk.internal.utils.AccountLogger
import com.quavatix.accountmeter.sdk.internal.utils.ClockSync
import com.quavatix.accountmeter.sdk.internal.utils.TimestampFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import java.util.Date
import java.util.Timer

/**
 * Coordinates all interactions with a single streaming service: loading its
 * web view, tracking the connection state and managing the sync lifecycle
 * from trigger to completion.
 */
class ServiceProcessor(val serviceId: String,
                                private val applicationScope: CoroutineScope,
                                private val database: AccountMeterDatabase) {
    // Callback notified of connection changes
    var callback: ServiceCallback? = null

    // Told the result once a sync completes
    var syncCallback: CallbackAdapter? = null

    // Login engine object
    val loginEngine = JavaScriptLoginEngine(serviceId)

    // Status of a sync in progress
    var syncInProgress: Boolean = false
        private set

    // Semaphore used to wait for a sync to complete
    var syncSignal = Semaphore(1,1)

    // Time that the last sync started
    var lastSyncStart = Date()

    suspend fun runFirstSync(service: Service) {
        // Discard any records with no date watched
        val unwatched = this.database.getViewingActivityDao().findUnwatchedByServiceId(serviceId)
        for (item in unwatched) {
            // Items are marked in memory first. Nothing is persisted until the single updateAll
            // below.
            item.markSavedToDgp()
        }

        // Store the unwatched items as saved
        this.database.getViewingActivityDao().updateAll(unwatched)

        AccountLogger.logVerbose(this.serviceId, "ServiceProcessor first sync: number of discarded records with no date watched = ${unwatched.size}")

        // Update this service item with the flag to say the first sync has been performed
        service.markFirstSyncPerformed()
        // The flag is persisted on the service record so that later loads of the record see that
        // the first sync was done.
        this.database.getServiceDao().updateService(service)
    }

    fun loadServiceWebView(viewToUse: WebView, startingUrl: String) {
        // The current connection state and the pending first sync flag are passed to the login
        // engine with the page.
        JavaScriptLoginEngine.notifyPageFinished(viewToUse, startingUrl, false, this.connectionState, this.initialSyncPending)
    }

    // Start a sync for this service - optionally wait for it to complete
    fun startSync(syncTrigger: SyncTrigger, waitForCompletion: Boolean, isDeep: Boolean) {
        val stateDatabase = AccountMeterState.database
        // runBlocking holds the calling thread until the lookup finishes. If the database is
        // unavailable or the lookup throws, syncMode keeps its value from the previous sync, but
        // the shouldSync check below still runs.
        runBlocking {
            // Nothing to decide if the database is not available
            if (stateDatabase == null) {
                return@runBlocking
            }
            if (isDeep) {
                // A forced deep sync skips the record lookup completely.
                this@ServiceProcessor.syncMode = SyncMode.Deep
            }
            else {
                try {
                    val currentServiceRecord =
                        stateDatabase.getServiceDao()
                            .getServiceById(this@ServiceProcessor.serviceId)
                    this@ServiceProcessor.syncMode =
                        determineSyncMode(this@ServiceProcessor, currentServiceRecord)
                } catch (e: Exception) {
                    AccountLogger.logError(
                        this@ServiceProcessor.serviceId,
                        "Error during getService from database ${e.message}"
                    )
                }
            }
        }

        // Check whether we actually need to kick off a sync for the given trigger type
        if (shouldSync(syncTrigger)) {

            // Store the trigger type
            this.syncTrigger = syncTrigger

            // Create a semaphore with 1 permit that is already acquired, so waiting blocks until the sync completes
            this.syncSignal = Semaphore(1,1)
            // Set before the launch so that a completion from this sync is not rejected by the
            // check in onSyncComplete.
            this.syncInProgress = true

            // Store the time that we start this sync
            this.lastSyncStart = Date()

            // Run the sync in the application scope
            applicationScope.launch {
                try {
                    // The sync engine call and the watchdog setup run on the IO dispatcher. The
                    // watchdog is only scheduled after doSync returns.
                    withContext(Dispatchers.IO) {
                        // Get the sync engine to start the sync
                        this@ServiceProcessor.syncEngine.doSync(this@ServiceProcessor.syncMode)

                        // Start a watchdog timer to warn if the sync is taking too long, in place of an earlier sync's
                        this@ServiceProcessor.watchdogTimer?.cancel()
                        // The earlier timer is cancelled before it is replaced, so an old watchdog
                        // cannot fire during this sync.
                        this@ServiceProcessor.watchdogTimer = Timer("Sync Watchdog")

                        // Get the watchdog interval period from the library settings - but with a default
                        val watchdogPeriod = synchronized(ServiceProcessorManifest) {
                            // A missing serviceId or a maxSyncTimeSecs of 0 gives the 60 second
                            // default, which is scheduled as 60000 ms.
                            ServiceProcessorManifest
                                .getServiceProcessorInfo(this@ServiceProcessor.serviceId)?.maxSyncTimeSecs // Returns null if the serviceId is not found
                                ?: 0 // Value if null
                        }

                        // Fall back to the default if the configured value is not positive
                        this@ServiceProcessor.watchdogIntervalSeconds =
                            if (watchdogPeriod <= 0) WATCHDOG_TIMER_PERIOD_SECS else watchdogPeriod

                        // Actually start the watchdog timer
                        this@ServiceProcessor.watchdogTimer?.schedule(
                            WatchdogTimerTask(this@ServiceProcessor),
                            this@ServiceProcessor.watchdogIntervalSeconds * 1000L
                        )
                    }
                }
                catch (ex: Exception) {
                    // Fail safe catch - shouldn't normally throw
                    AccountLogger.logError(this@ServiceProcessor.serviceId, "Failed to sync now: ${ex.message}")
                }
            }

            // If we want to wait for the sync to complete try to acquire the semaphore
            if (waitForCompletion) {
                // This blocks the calling thread until syncSignal is released. The semaphore was
                // replaced above, so the wait is always on this sync's signal and not on an
                // earlier one.
                runBlocking {
                    this@ServiceProcessor.syncSignal.acquire()
                }
            }
        }
    }

    /**
     * Called when the sync is complete.
     *
     * @param result the outcome of the sync, including the message
     */
    fun onSyncComplete(result: SyncResult)
    {
        // Sanity check - sync should still be in progress
        if (!this.syncInProgress) {
            // Duplicate or late completions, such as one after the watchdog has already finished
            // the sync, are logged and dropped.
            AccountLogger.logError(this.serviceId, "onSyncComplete called but sync is already complete - ignoring")
            return
        }

        AccountLogger.logVerbose(this.serviceId, "onSyncComplete ${result.syncActivityResult}, ${result.message}")
        // Immediately set this flag to prevent stray calls to onSyncComplete
        this.syncInProgress = false

        // Cancel the watchdog timer
        this@ServiceProcessor.watchdogTimer?.cancel()
        // Cleared so that the cancel call at the next startSync does nothing.
        this@ServiceProcessor.watchdogTimer = null

        // Delete the WebView instance
        this.syncEngine.flushAndDestroyWebView()

        // The completion handler runs asynchronously, so this method returns before the handler
        // finishes.
        applicationScope.launch {
            SyncCompletionHandler(this@ServiceProcessor, result)()
        }
    }

    fun onConnectionStateChanged(state: String) {
        // The assignment goes through the connectionState setter, which may call onConnect or
        // onDisconnect.
        connectionState = state
    }

    /** Seconds until the manifest's sync interval has passed since the last successful sync; 0 or less when due. */
    fun getSecondsUntilNextSync(): Int {
        val service = runBlocking { database.getServiceDao().getServiceById(serviceId) }
        val lastSync = service?.virtualTimeOfLastSuccessfulSync ?: 0L
        // A service with no recorded successful sync is due now.
        if (lastSync <= 0L) return 0
        val next = lastSync + ServiceProcessorManifest.getSyncIntervalMins(serviceId) * 60000L
        // For example, with a 30 minute interval and the last sync 10 minutes ago: (1,800,000 -
        // 600,000) / 1000 = 1200 seconds. The result is negative once the sync is overdue.
        return ((next - ClockSync.currentVirtualMillis()) / 1000L).toInt()
    }

    fun setProfile(profileName: String, profileId: String) {
        this.profileName = profileName
        this.profileId = profileId
    }

    /**
     * Decides whether a sync should proceed based on the trigger type and timing.
     * Manual triggers always sync; other triggers check the sync interval against
     * the last successful sync time.
     */
    fun shouldSync(trigger: SyncTrigger): Boolean {
        // Drop out early - if this is a manual sync that is ALWAYS greenlit
        if (trigger == SyncTrigger.Manual) {
            // A manual trigger skips the interval check and the database read.
            return true
        }

        // Get service object from our service db - wrap in runBlocking as it's a suspending call
        val serviceObj: Service? = runBlocking {
            this@ServiceProcessor.database.getServiceDao().getServiceById(this@ServiceProcessor.serviceId)
        }

        // Get the interval in minutes from the library settings
        val syncInterval = ServiceProcessorManifest.getSyncIntervalMins(this.serviceId)
        // For example, 15 minutes gives 900,000 ms.
        val intervalMillis: Long = syncInterval * 60000L

        // Current virtual time
        val virtualMillis: Long = ClockSync.currentVirtualMillis()

        // Time of the last successful sync according to the virtual time
        val lastSyncMillis: Long = serviceObj?.virtualTimeOfLastSuccessfulSync ?: 0

        // A time of 0, used when there is no record, means the service has never synced, so the
        // sync goes ahead.
        if (lastSyncMillis > 0) {
            val syncReady = ClockSync.isOutOfWindow(virtualMillis, lastSyncMillis, intervalMillis)

            if (!syncReady) {
                val lastSyncTime = TimestampFormatter.format(Date(lastSyncMillis))
                AccountLogger.logVerbose(this@ServiceProcessor.serviceId, "ServiceProcessor skipping sync due to last sync time $lastSyncTime and interval $syncInterval minutes")
            }

            return syncReady
        } else {
            // Don't have a last successful sync time so sync now
            return true
        }
    }

    // Sync engine for this service
    private val syncEngine: JavaScriptSyncEngine = JavaScriptSyncEngine(this, serviceId)

    // Type of sync - normal or deep (initialized as Normal but set based on the service's last sync time)
    var syncMode: SyncMode = SyncMode.Normal

    // The trigger for the current sync
    private var syncTrigger: SyncTrigger = SyncTrigger.Manual

    // Whether the first sync for the service is still pending
    var initialSyncPending: Boolean = true

    // Timer used as a watchdog to time limit a sync
    private var watchdogTimer: Timer? = null
    private var watchdogIntervalSeconds: Int = 0

    /**
     * State of the connection, e.g. CONNECTING, DONE_CONNECTING or DONE_DISCONNECTING.
     * On DONE_DISCONNECTING the callback is told of the disconnect; on DONE_CONNECTING
     * it is told of the connect only if there are no profiles still waiting for user selection.
     */
    var connectionState: String = "CONNECTING"
        set(value) {
            field = value

            // The setter runs on every assignment, even when the value is unchanged. Each
            // DONE_CONNECTING therefore repeats the onConnect call.
            if (value == "DONE_DISCONNECTING") {
                callback?.onDisconnect()
            }
            else if (value == "DONE_CONNECTING") {
                this@ServiceProcessor.callback?.let { callback ->
                    // We only want to do the sync once we have received the list of profiles
                    if (pendingProfiles.isEmpty()) {
                        // While any profile is still waiting for confirmation, onConnect is held
                        // back. It fires on a later DONE_CONNECTING once the list is empty.
                        callback.onConnect(this@ServiceProcessor.profileName)
                    }
                }
            }
        }

    // Name and id of the selected profile
    var profileName: String = ""
    var profileId: String = ""

    // List of new records that are pending
    var pendingRecords: ArrayList<ViewingActivity> = ArrayList()

    // List of profiles that are pending (user still to confirm)
    val pendingProfiles = ArrayList<ProfileDataInternal>()

    companion object {
        // Default time limit for a sync, in seconds
        internal const val WATCHDOG_TIMER_PERIOD_SECS = 60

        fun determineSyncMode(processor: ServiceProcessor, serviceItem: Service?): SyncMode {
            // Determine if this should be a NORMAL sync or a DEEP sync
            var syncMode: SyncMode = SyncMode.Normal

            // A service with no recorded successful sync keeps the Normal mode.
            if ((serviceItem != null) && (serviceItem.virtualTimeOfLastSuccessfulSync != 0L))
            {
                // Make sure we take into account time since boot

                // Get current time since boot
                val timeSinceBoot = SystemClock.elapsedRealtime()
                // Get boot date time from local settings
                val bootDateTime: Long = TimeCorrectionSettings.getLong("bootDateTime")

                // Current time derived from the boot date time, unaffected by changes to the clock
                val timeUnaffectedByClockSet = timeSinceBoot + bootDateTime

                // 86,400,000 ms. This fits in an Int before the widening to Long.
                val oneDayInMs:Long = (24 * 60 * 60 * 1000).toLong() // 24 hours in ms
                // If a normal sync has happened but no deep sync has, this is 0, so the check
                // below chooses Deep.
                val lastDeepSync: Long = serviceItem.virtualTimeOfLastSuccessfulDeepSync

                // DEEP sync if the last deep sync is more than 24 hours ago or lies in the future
                if  (((timeUnaffectedByClockSet > lastDeepSync + oneDayInMs) || timeUnaffectedByClockSet < lastDeepSync)) {
                    // Deep sync
                    syncMode = SyncMode.Deep
                }
            }

            return syncMode
        }

        /*
         * Accessors for member variables
         */
        fun getLastSyncStart(processor: ServiceProcessor): Date {
            return processor.lastSyncStart
        }

        fun getSyncTrigger(processor: ServiceProcessor): SyncTrigger {
            return processor.syncTrigger
        }

        fun getSyncSignal(processor: ServiceProcessor): Semaphore {
            return processor.syncSignal
        }

        fun getDatabase(processor: ServiceProcessor) : AccountMeterDatabase {
            return processor.database
        }

        suspend fun completeFirstSync(processor: ServiceProcessor, service: Service) {
            processor.runFirstSync(service)
        }

        fun requestSync(processor: ServiceProcessor, syncTrigger: SyncTrigger) {
            // This always blocks until the sync completes and never forces a deep sync. The mode
            // still comes from determineSyncMode.
            processor.startSync(syncTrigger, waitForCompletion = true, isDeep = false)
        }
    }

}
