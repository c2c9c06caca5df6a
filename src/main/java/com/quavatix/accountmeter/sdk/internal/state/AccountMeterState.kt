package com.quavatix.accountmeter.sdk.internal.state

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The account meter's process-wide state: its database, a scope that lives as long as the app, an HTTP client. */
object AccountMeterState {
    /**
     * Volatile so that a database set on one thread is seen by coroutines on other threads.
     */
    @Volatile
    var database: AccountMeterDatabase? = null

    /**
     * With SupervisorJob, one failed child does not cancel the scope or its other children.
     */
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Created on first use, so getHttpClient never returns null.
     */
    private val client: HttpClient by lazy { HttpClient(CIO) }

    fun getHttpClient(): HttpClient? = client
}
