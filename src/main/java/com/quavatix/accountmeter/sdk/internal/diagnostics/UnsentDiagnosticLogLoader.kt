package com.quavatix.accountmeter.sdk.internal.diagnostics

import com.quavatix.accountmeter.sdk.internal.state.AccountMeterState

internal class UnsentDiagnosticLogLoader {
    // Replaces the pending events with the diagnostic log rows not yet saved.
    suspend operator fun invoke(): Unit? {
        // Returns null and leaves the pending events unchanged when no database is set.
        val database = AccountMeterState.database ?: return null
        DiagnosticsEventsExporter.events = database.getDiagnosticLogDao().getUnsent()
        return Unit
    }
}
