package com.quavatix.accountmeter.sdk.internal.data

/** The diagnostic_log table. */
interface TokenDao {
    suspend fun insertDiagnosticLog(log: DiagnosticLog)
    suspend fun getUnsent(): List<DiagnosticLog>
    suspend fun delete(logs: List<DiagnosticLog>)
    suspend fun empty()
}
