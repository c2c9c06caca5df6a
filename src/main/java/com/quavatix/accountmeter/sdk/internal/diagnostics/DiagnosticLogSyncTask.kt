package com.quavatix.accountmeter.sdk.internal.diagnostics

import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState

internal class DiagnosticLogSyncTask {
    suspend operator fun invoke(): Unit? {
        val db = AccountMeterState.database ?: return null
        db.getDiagnosticLogDao().delete(DiagnosticsEventsExporter.events)
        db.getDiagnosticLogDao().empty()
        return Unit
    }
}
