package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase

/**
 * Passes a record for the client's service processor to the token DAO.
 * Does nothing when there is no database or DAO.
 * 
 * @param database AccountMeterDatabase instance
 * @param client WebViewBridge instance
 * @param recordKey String key of record
 * @param recordValue String value of record
 */
internal class RecordRemover(private val database: AccountMeterDatabase?,
                             private val client: WebViewBridge,
                             private val recordKey: String,
                             private val recordValue: String) {
    
    suspend fun remove() {
        val db = database?.getTokenDao() ?: return
        val processorId = client.serviceProcessor.serviceId
        db.putValue(processorId, recordKey, recordValue)
    }
}
