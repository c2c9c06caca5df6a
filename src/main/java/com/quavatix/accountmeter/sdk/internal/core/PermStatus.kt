package com.quavatix.accountmeter.sdk.internal.core

/** Whether the app holds a permission that the account meter needs. */
enum class PermStatus { GRANTED, NEEDED, DISABLED }
