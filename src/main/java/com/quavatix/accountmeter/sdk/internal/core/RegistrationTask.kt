package com.quavatix.accountmeter.sdk.internal.core

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that runs the registration sequence of a [RegistrationRequest].
 */
class RegistrationTask(private val registration: RegistrationRequest) {

    @Suppress("unused")
    suspend operator fun invoke() {
        // An exception from register reaches the coroutine that invoked this task.
        registration.register()
    }
}
