package com.quavatix.accountmeter.sdk.internal.data

import java.util.Date

class TokenRepository {
    companion object {
        suspend fun updateToken(
            tokenDao: TokenDao,
            serviceId: String,
            key: String,
            value: String
        ) {
            // If no token exists with this service ID and key, or it doesn't have the requested value
            // Get the current token
            val token = tokenDao.getByServiceIdAndKey(serviceId, key)

            // If the value is already there, sweet. Return
            if (token?.value == value) {
                // Returning here keeps the existing row and its creation date.
                return
            }

            // Remove current token value(s)
            val currentDate = Date()
            // Expiry and creation share currentDate, so the old value ends exactly when the new
            // one starts.
            tokenDao.expireByKey(currentDate, serviceId, key)

            // Insert new token
            tokenDao.insert(Token(serviceId, key, value, currentDate, null))
        }
    }
}
