package com.quavatix.accountmeter.sdk.internal.data

/** The diagnostic_log table. */
interface DiagnosticLogDao {
    suspend fun insertDiagnosticLog(log: DiagnosticLog)
    /**
     * Rows whose saved_to_dgp is 0.
     */
    suspend fun getUnsent(): List<DiagnosticLog>
    suspend fun update(logs: List<DiagnosticLog>)
    suspend fun deleteSaved()
}
