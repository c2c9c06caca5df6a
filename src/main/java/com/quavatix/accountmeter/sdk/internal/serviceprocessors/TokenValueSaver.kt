package com.quavatix.accountmeter.sdk.internal.serviceprocessors

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase

/**
 * Passes a record for the bridge's service processor to the token DAO.
 * Does nothing when there is no database or DAO.
 * 
 * @param database AccountMeterDatabase instance
 * @param bridge WebViewBridge instance
 * @param recordKey String key of record
 * @param recordValue String value of record
 */
internal class TokenValueSaver(private val database: AccountMeterDatabase?,
                               private val bridge: WebViewBridge,
                               private val recordKey: String,
                               private val recordValue: String) {
    
    /**
     * With no database, or a null token DAO, this returns without storing anything or telling the
     * caller. The value is stored under the bridge processor's service id.
     */
    suspend fun save() {
        val tokenDao = database?.getTokenDao() ?: return
        val processorId = bridge.serviceProcessor.serviceId
        tokenDao.putValue(processorId, recordKey, recordValue)
    }
}
