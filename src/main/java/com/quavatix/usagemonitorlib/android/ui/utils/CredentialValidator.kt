package com.quavatix.usagemonitorlib.android.ui.utils

import android.util.Patterns

/** The sign-in form's checks of its fields. */
object CredentialValidator {
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidPassword(password: String): Boolean = password.isNotBlank()
}
