package com.quavatix.usagemonitor.android

/** An OEM settings screen where the user lets the app start automatically. */
class UMAutoStartActivityDetails(val manufacturer: String, val packageName: String, val activityName: String)
