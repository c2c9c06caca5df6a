/*
 * Passes DiagnosticsEventsExporter.events to the diagnostic log DAO, then calls deleteSaved.
 * Returns null when there is no database, and Unit otherwise.
 */
package com.quavatix.accountmeter.sdk.internal.diagnostics

import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState

internal class DiagnosticLogSyncTask {
    suspend operator fun invoke(): Unit? {
        val db = AccountMeterState.database ?: return null
        db.getDiagnosticLogDao().update(DiagnosticsEventsExporter.events)
        db.getDiagnosticLogDao().deleteSaved()
        return Unit
    }
}
