/*
 * Keeps the facade's status LiveData in a ViewModel, fetched once per instance, so both observers
 * in AddServiceActivity share it across configuration changes. Factory builds it and throws
 * IllegalArgumentException for any class that ServiceViewModel cannot be assigned to.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade

internal class ServiceViewModel: ViewModel() {
    val services = AccountMeterFacade.instance.getStatus()
    internal class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ServiceViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return ServiceViewModel() as T
            }
            throw IllegalArgumentException("Unknown ServiceViewModel class")
        }
    }
}
